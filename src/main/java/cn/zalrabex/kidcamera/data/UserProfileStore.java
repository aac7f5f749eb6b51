/*
 * Holds the single user profile in memory, read once from the user_profile SharedPreferences file
 * when getInstance first builds the store. The getters return that in-memory copy, and save
 * replaces it whole, writes it back, then hands the store to each registered observer. Avatar
 * bitmaps come from ImageProvider by looking the head index up in avatarResIds.
 */
package cn.zalrabex.kidcamera.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import cn.zalrabex.baseframe.frame.DataObserver;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.bs.App;
import cn.zalrabex.kidcamera.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The one user profile, kept in SharedPreferences. Observers get the store itself after a save.
 */
public class UserProfileStore {
    /**
     * The avatars to choose from; the saved head index points into this table.
     */
    public static final int[] avatarResIds = {R.mipmap.user_head_0, R.mipmap.user_head_1, R.mipmap.user_head_2,
            R.mipmap.user_head_3, R.mipmap.user_head_4, R.mipmap.user_head_5};

    private static final String PREFS_NAME = "user_profile";
    private static final String KEY_HEAD = "head";
    private static final String KEY_NAME = "name";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_GENDER = "gender";

    private static UserProfileStore instance;

    private SharedPreferences preferences;
    private List<DataObserver> observers = new ArrayList<>();

    private int headIndex;
    private String name;
    /**
     * yyyy/MM/dd, empty until saved
     */
    private String birthday;
    /**
     * 0 boy, 1 girl, 2 pregnancy, -1 not set
     */
    private int gender;

    private UserProfileStore() {
        preferences = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Missing keys give head 0, so the first avatar shows until the first save.
        headIndex = preferences.getInt(KEY_HEAD, 0);
        name = preferences.getString(KEY_NAME, "");
        birthday = preferences.getString(KEY_BIRTHDAY, "");
        gender = preferences.getInt(KEY_GENDER, -1);
    }

    /**
     * Synchronized so two threads asking at once cannot build two stores with separate in-memory
     * copies.
     */
    public static synchronized UserProfileStore getInstance() {
        if (instance == null) {
            instance = new UserProfileStore();
        }
        return instance;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Writes the whole profile and tells every observer.
     */
    public void save(int headIndex, String name, String birthday, int gender) {
        // The fields change before the write and the notification, so an observer calling the
        // getters inside onUpdate already sees the new values.
        this.headIndex = headIndex;
        this.name = name;
        this.birthday = birthday;
        this.gender = gender;
        // apply updates the preferences in memory at once and writes the file in the background.
        preferences.edit()
                .putInt(KEY_HEAD, headIndex)
                .putString(KEY_NAME, name)
                .putString(KEY_BIRTHDAY, birthday)
                .putInt(KEY_GENDER, gender)
                .apply();

        // A copy, so an observer may remove itself while being told.
        for (DataObserver observer : new ArrayList<>(observers)) {
            observer.onUpdate(this);
        }
    }

    /**
     * The saved avatar.
     */
    public Bitmap getHeadBitmap() {
        return getHeadBitmap(headIndex);
    }

    public Bitmap getHeadBitmap(int index) {
        // The index is not checked: it must be 0 to 5 for the six avatarResIds entries, or the
        // array lookup throws.
        return ImageProvider.getInstance().getBitmap(avatarResIds[index]);
    }

    public void addObserver(DataObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(DataObserver observer) {
        observers.remove(observer);
    }
}
