package cn.zalrabex.baseframe.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Sends files to other apps.
 */
public class ShareUtils {

    /**
     * Offers the image file to the apps that take images (ACTION_SEND in a chooser titled title).
     *
     * @return false if the file does not exist, else true once the chooser is started
     */
    public static boolean shareImage(Context context, String path, String title) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(intent, title));
        return true;
    }
}
