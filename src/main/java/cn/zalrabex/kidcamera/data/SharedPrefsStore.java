package cn.zalrabex.kidcamera.data;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zalrabex.kidcamera.bs.App;

/**
 * Small int settings kept in one SharedPreferences file. Every put is written at once.
 */
public class SharedPrefsStore {
    private SharedPreferences preferences;

    /**
     * @param name the preferences file
     */
    public SharedPrefsStore(String name) {
        preferences = App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Drops the preferences; the store is not used after this.
     */
    public void close() {
        preferences = null;
    }
}
