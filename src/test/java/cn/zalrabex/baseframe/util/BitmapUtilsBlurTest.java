/*
 * Checks BitmapUtils.blur on a 40x20 image whose left half is black and right half white. A
 * radius-3 blur with true recycles the source and keeps the width. Pixels far from the edge keep
 * their colour, the two edge columns turn grey on either side of the midpoint, and alpha stays
 * opaque. A second blur at scale 0.5 halves both sides.
 */
package cn.zalrabex.baseframe.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.zalrabex.kidcamera.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsBlurTest extends AppTestCase {

    /** A sharp black/white edge becomes a ramp; areas farther than the radius keep their colour; scale sets the size. */
    @Test
    public void blurSoftensEdgesOnly() {
        Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                src.setPixel(x, y, Color.WHITE);
            }
        }
        // Arguments are radius 3, true, and scale 1; with true, the call is expected to recycle
        // the source.
        Bitmap blurred = BitmapUtils.blur(src, 3f, true, 1f);
        assertTrue(src.isRecycled());
        assertEquals(40, blurred.getWidth());
        // Columns 10 and 30 lie ten pixels from the edge between columns 19 and 20, well past
        // radius 3, so they stay pure black and pure white.
        assertEquals(Color.BLACK, blurred.getPixel(10, 10));
        assertEquals(Color.WHITE, blurred.getPixel(30, 10));
        int left = Color.red(blurred.getPixel(19, 0)), right = Color.red(blurred.getPixel(20, 19));
        // Column 19 must become a dark grey (red 61-127) and column 20 a light grey (red 129-199),
        // one on each side of 128.
        assertTrue(left > 60 && left < 128 && right > 128 && right < 200);
        // Top and bottom rows give the same red in column 19, so the blur is even down the column,
        // image edges included.
        assertEquals(left, Color.red(blurred.getPixel(19, 19)));
        assertEquals(0xff, Color.alpha(blurred.getPixel(19, 10)));

        // Scale 0.5 takes 40x20 to 20x10.
        Bitmap half = BitmapUtils.blur(blurred, 1f, false, 0.5f);
        assertEquals(20, half.getWidth());
        assertEquals(10, half.getHeight());
    }
}
