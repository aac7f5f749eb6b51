package cn.zalrabex.baseframe.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the photo windows of a collage template: each connected transparent area becomes a
 * MatrixLayout.Region.
 */
public class FrameParser {

    /**
     * Pixels with alpha below this count as window. The art's windows have alpha 0 and its frame
     * is opaque; scaling blends the edges, and this keeps a blended thin divider as frame.
     */
    private static final int TRANSPARENT_ALPHA = 0x20;

    private static final int MASK_COLOR = 0xFF000000;

    /**
     * Windows get ids 1.. in the order their first pixel is met, scanning rows top to bottom.
     * Pixels join a window through their four side neighbours.
     *
     * @return the layout, or null for a null bitmap
     */
    public static MatrixLayout.Layout parse(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] colors = new int[size];
        bitmap.getPixels(colors, 0, width, 0, 0, width, height);

        // -1 marks a transparent pixel no window has taken yet.
        int[] regionMap = new int[size];
        for (int i = 0; i < size; i++) {
            regionMap[i] = Color.alpha(colors[i]) < TRANSPARENT_ALPHA ? -1 : 0;
        }

        // The colours are no longer needed, so their array serves as the fill stack; every pixel
        // is pushed at most once because it is marked when pushed.
        int[] stack = colors;
        List<MatrixLayout.Region> regions = new ArrayList<>();
        int nextId = 1;
        for (int start = 0; start < size; start++) {
            if (regionMap[start] != -1) continue;
            int id = nextId++;
            int left = width, top = height, right = -1, bottom = -1;
            int count = 0;
            stack[count++] = start;
            regionMap[start] = id;
            while (count > 0) {
                int p = stack[--count];
                int x = p % width;
                int y = p / width;
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                if (y > bottom) bottom = y;
                if (x > 0 && regionMap[p - 1] == -1) {
                    regionMap[p - 1] = id;
                    stack[count++] = p - 1;
                }
                if (x < width - 1 && regionMap[p + 1] == -1) {
                    regionMap[p + 1] = id;
                    stack[count++] = p + 1;
                }
                if (y > 0 && regionMap[p - width] == -1) {
                    regionMap[p - width] = id;
                    stack[count++] = p - width;
                }
                if (y < height - 1 && regionMap[p + width] == -1) {
                    regionMap[p + width] = id;
                    stack[count++] = p + width;
                }
            }

            int regionWidth = right - left + 1;
            int regionHeight = bottom - top + 1;
            int[] pixels = new int[regionWidth * regionHeight];
            for (int y = 0; y < regionHeight; y++) {
                int row = (top + y) * width + left;
                for (int x = 0; x < regionWidth; x++) {
                    if (regionMap[row + x] == id) {
                        pixels[y * regionWidth + x] = MASK_COLOR;
                    }
                }
            }
            regions.add(new MatrixLayout.Region(id, left, top, regionWidth, regionHeight, pixels));
        }
        return new MatrixLayout.Layout(regions, regionMap, width);
    }
}
