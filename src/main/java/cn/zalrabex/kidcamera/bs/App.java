package cn.zalrabex.kidcamera.bs;

import android.app.Activity;

import cn.zalrabex.baseframe.frame.FrameApp;
import cn.zalrabex.baseframe.frame.PageListener;
import cn.zalrabex.kidcamera.server.CatalogueFetcher;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;
import cn.zalrabex.kidcamera.ui.activity.CollageSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The application: keeps the live activities, loads the catalogue rows and starts the catalogue
 * fetch.
 */
public class App extends FrameApp {

    /**
     * Page names for the page listeners: the main screen, then its five entries (user, camera,
     * collage, diary, more).
     */
    public static final List<String> pageKeys = Collections.unmodifiableList(
            Arrays.asList("main", "user", "camera", "collage", "diary", "more"));

    /**
     * The created activities not yet destroyed, oldest first.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return (App) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lists read the rows the database already holds; the fetch then brings the
        // server's catalogue.
        CollageFrameCache.getInstance().reload();
        CatalogueFetcher.fetch();
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The listener follows its page's activity until that activity is destroyed.
     */
    public void addPageListener(PageListener listener) {
        registerActivityLifecycleCallbacks(listener);
    }

    /**
     * Hands a photo the editor just saved to an open collage picker, which lists it first.
     */
    public void onPhotoSaved(File file) {
        for (Activity activity : activities) {
            if (activity instanceof CollageSelectActivity) {
                ((CollageSelectActivity) activity).addNewFile(file);
            }
        }
    }
}
