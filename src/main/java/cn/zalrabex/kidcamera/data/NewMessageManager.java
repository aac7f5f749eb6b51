package cn.zalrabex.kidcamera.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zalrabex.baseframe.frame.DataObserver;
import cn.zalrabex.kidcamera.bs.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the new catalogue items of the five More rows (0 frames, 1 decorations, 2 words,
 * 3 sounds, 4 collage templates), kept in SharedPreferences. Observers get the changed row as an
 * Integer.
 */
public class NewMessageManager {
    private static final String PREFS_NAME = "new_message";
    private static final String KEY_PREFIX = "row_";

    private static NewMessageManager instance;

    private SharedPreferences preferences;
    private List<DataObserver> observers = new ArrayList<>();

    private NewMessageManager() {
        preferences = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized NewMessageManager getInstance() {
        if (instance == null) {
            instance = new NewMessageManager();
        }
        return instance;
    }

    public void addObserver(DataObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(DataObserver observer) {
        observers.remove(observer);
    }

    public int getNewMessageCount(int row) {
        return preferences.getInt(KEY_PREFIX + row, 0);
    }

    /**
     * Adds count new items to the row (called when the catalogue brings items not seen before).
     */
    public void addNewMessages(int row, int count) {
        if (count > 0) {
            preferences.edit().putInt(KEY_PREFIX + row, getNewMessageCount(row) + count).apply();
            notifyObservers(row);
        }
    }

    /**
     * Clears the row's mark. Returns false when it had none.
     */
    public boolean clearFlag(int row) {
        if (getNewMessageCount(row) == 0) {
            return false;
        }
        preferences.edit().putInt(KEY_PREFIX + row, 0).apply();
        notifyObservers(row);
        return true;
    }

    private void notifyObservers(int row) {
        // A copy, so an observer may remove itself while being told.
        for (DataObserver observer : new ArrayList<>(observers)) {
            observer.onUpdate(row);
        }
    }
}
