/*
 * Starts the app as a launcher would. It checks that the application is App, that the package's
 * launcher intent resolves to MainActivity, and that the activity, once built through setup, shows
 * five entry views with a nonzero size. It then walks the view tree to print a text summary of
 * what is visible. Finally it draws the decor view into a PNG under target.
 */
package cn.zalrabex.kidcamera;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.zalrabex.kidcamera.bs.App;
import cn.zalrabex.kidcamera.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: App and the manifest's launcher activity, as the launcher starts them. Prints what the
 * main screen shows and saves a picture of it as target/main-screen.png (README's start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherStartsAppAndMainScreen() throws Exception {
        assertTrue(app() instanceof App);
        // setPackage limits the query to this app, so only its own launcher entries come back.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> launchers = app().getPackageManager().queryIntentActivities(launch, 0);
        // Only the first match is checked, so it must be MainActivity.
        assertEquals(MainActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setup drives the activity through create, start, resume and visible, so its views are
        // attached and measured before sizes are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        int[] ids = {R.id.main_user_frame, R.id.main_camera_frame, R.id.main_collage_frame, R.id.main_diary_frame, R.id.main_more_frame};
        for (int id : ids) {
            View entry = activity.findViewById(id);
            // isShown needs the view and all its ancestors to be visible; a width and height above
            // 0 show that layout has run.
            assertTrue(entry.isShown() && entry.getWidth() > 0 && entry.getHeight() > 0);
        }

        StringBuilder shown = new StringBuilder("Main screen shows:");
        describe(root, shown);
        System.out.println(shown);
        // The picture takes the decor view's laid-out size; createBitmap rejects a width or height
        // of 0, so this relies on the layout checked above.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order and skips a hidden view together with everything
     * below it. A TextView with text adds its text. Any other view with an id and no children adds
     * its resource entry name. A group with children adds nothing itself and only visits the
     * children.
     */
    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  text \"").append(((TextView) view).getText()).append('"');
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            out.append("\n  ").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
