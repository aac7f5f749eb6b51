package cn.zalrabex.baseframe.util;

import android.graphics.Bitmap;

/**
 * Scales bitmaps to a given size.
 */
public class BitmapScaler {

    /**
     * The bitmap scaled (filtered) to exactly width x height, whatever its aspect ratio. The source
     * is left as it is.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
