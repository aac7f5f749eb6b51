package cn.zalrabex.baseframe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, saving and blurring bitmaps.
 */
public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getName();

    /**
     * Decodes a JPEG and turns it clockwise by degrees.
     *
     * @return the turned bitmap, or null if the data does not decode
     */
    public static Bitmap decodeRotated(byte[] jpeg, int degrees) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap to the file as JPEG, making the parent folders first.
     *
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /**
     * A blurred copy of src: src is scaled by scale, then box-blurred with the given radius in
     * pixels of the scaled copy (plain Java, no RenderScript).
     *
     * @param recycleSrc whether src is recycled once copied
     */
    public static Bitmap blur(Bitmap src, float radius, boolean recycleSrc, float scale) {
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != src) {
            scaled.recycle();
        }
        if (recycleSrc) {
            src.recycle();
        }

        int r = Math.round(radius);
        int[] temp = new int[pixels.length];
        // Each pass blurs the rows and writes them transposed, so the second pass blurs the columns
        // and turns the image back.
        blurRows(pixels, temp, width, height, r);
        blurRows(temp, pixels, height, width, r);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of every row of in (width x height) with the radius pixels on each side
     * (the edge pixel repeated past the ends) and writes the result transposed into out
     * (height x width).
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int size = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int add = in[row + Math.min(x + radius + 1, width - 1)];
                int remove = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
