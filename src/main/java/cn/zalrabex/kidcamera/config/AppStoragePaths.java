package cn.zalrabex.kidcamera.config;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage.
 */
public class AppStoragePaths {
    /**
     * One folder per catalogue table under the root, in the order of the More rows: frames,
     * decorations, words, sounds, collage templates.
     */
    public static final String[] PATHS = {"pf", "decoration", "words", "audio", "cc"};

    /**
     * 0 the saved photos, 1 the photos written for sharing.
     */
    public static final String[] SUB_DIRS = {"photo", "share"};

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "KidCamera";
    }

    /**
     * Where downloaded installers are kept.
     */
    public static String getDownloadDir() {
        return getRootPath() + File.separator + "download";
    }
}
