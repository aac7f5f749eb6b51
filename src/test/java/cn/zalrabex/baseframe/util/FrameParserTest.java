/*
 * Tests FrameParser.parse on a hand-built 7x5 pixel map and on every collage_compose_ template
 * among the app's mipmaps. The first test checks which alphas count as window, how the areas are
 * numbered and boxed, each region's mask, that release empties the layout, and that parse(null)
 * gives null. The second test compares the number of windows found in each template with the
 * number in its name.
 */
package cn.zalrabex.baseframe.util;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The photo windows FrameParser finds in a template, and the template art it is given.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameParserTest extends AppTestCase {

    @Test
    public void findsConnectedTransparentAreas() {
        // '.' clear, 't' alpha 0x10 (window), 's' alpha 0x40 (a blended edge: frame), '#' opaque
        String map = "#..####" + "#.##t##" + "#..####" + "###.###" + "####.s.";
        // Each of the 35 characters picks its colour by its index in ".ts#"; for example, 't' is
        // index 1, giving 0x10FFFFFF.
        int[] colours = new int[35];
        for (int i = 0; i < 35; i++) {
            colours[i] = new int[]{0x00FFFFFF, 0x10FFFFFF, 0x40FF0000, 0xFF3366CC}[".ts#".indexOf(map.charAt(i))];
        }
        // createBitmap reads the array row by row: width 7, height 5.
        MatrixLayout.Layout layout = FrameParser.parse(Bitmap.createBitmap(colours, 7, 5, Bitmap.Config.ARGB_8888));

        // ids in the order the rows meet the areas; side neighbours join, corners don't
        assertArrayEquals(new int[]{
                0, 1, 1, 0, 0, 0, 0,
                0, 1, 0, 0, 2, 0, 0,
                0, 1, 1, 0, 0, 0, 0,
                0, 0, 0, 3, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 5}, layout.regionMap);
        assertEquals(7, layout.width);
        List<String> boxes = new ArrayList<>();
        for (MatrixLayout.Region region : layout.regions) {
            boxes.add(region.id + ":" + region.left + "," + region.top + " " + region.width + "x" + region.height);
        }
        // Each box is written as id:left,top widthxheight. Area 1 covers columns 1-2 of rows 0-2,
        // so 1,0 2x3. The 1x1 areas at columns 4 and 6 of the last row stay apart because the 's'
        // between them counts as frame.
        assertEquals(Arrays.asList("1:1,0 2x3", "2:4,1 1x1", "3:3,3 1x1", "4:4,4 1x1", "5:6,4 1x1"), boxes);
        // the mask is opaque where the area is, clear in the rest of its box
        MatrixLayout.Region first = layout.regions.get(0);
        int m = 0xFF000000;
        // Area 1's box is 2x3, six pixels read row by row. Only the '#' at column 2 of row 1 falls
        // outside the area, which makes the fourth entry 0.
        assertArrayEquals(new int[]{m, m, m, 0, m, m}, first.pixels);

        layout.release();
        // release clears the region map, the region list and each region's pixels, including those
        // of a region still referenced from outside.
        assertTrue(layout.regionMap == null && layout.regions.isEmpty() && first.pixels == null);
        assertNull(FrameParser.parse(null));
    }

    @Test
    public void everyTemplateHasTheWindowsItsNameSays() throws Exception {
        // Each template is decoded and scaled to the screen's width and height before parsing.
        int w = ScreenInfo.getInstance().getScreenWidth(), h = ScreenInfo.getInstance().getScreenHeight();
        int templates = 0;
        for (Field field : R.mipmap.class.getFields()) {
            String[] name = field.getName().split("_");
            if (field.getName().startsWith("collage_compose_")) {
                Bitmap template = BitmapScaler.scale(ImageProvider.getInstance().decodeResource(field.getInt(null), w, h), w, h);
                // The expected count is the second-to-last underscore-separated part of the name;
                // a name ending in _4_1, for example, must give 4 regions.
                assertEquals(field.getName(), Integer.parseInt(name[name.length - 2]), FrameParser.parse(template).regions.size());
                templates++;
            }
        }
        // The loop must find 80 such names, so a template that is dropped or renamed out of the
        // prefix also fails.
        assertEquals(35 + 45, templates);
    }
}
