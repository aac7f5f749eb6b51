package cn.zalrabex.baseframe.util;

import java.util.List;

/**
 * The photo windows of a collage template, as FrameParser finds them.
 */
public class MatrixLayout {

    /**
     * All windows of one template.
     */
    public static class Layout {
        public List<Region> regions;
        /**
         * One entry per template pixel, row-major with width entries a row: 0 outside every
         * window, else the id of the window the pixel belongs to.
         */
        public int[] regionMap;
        public int width;

        public Layout(List<Region> regions, int[] regionMap, int width) {
            this.regions = regions;
            this.regionMap = regionMap;
            this.width = width;
        }

        /**
         * Drops the map and the window masks.
         */
        public void release() {
            regionMap = null;
            if (regions != null) {
                for (Region region : regions) {
                    region.pixels = null;
                }
                regions.clear();
            }
        }
    }

    /**
     * One window: its id (1..), bounding box in template pixels and mask.
     */
    public static class Region {
        public int id;
        public int left;
        public int top;
        public int width;
        public int height;
        /**
         * width * height colours, row-major: opaque where the window is, 0 elsewhere in the box.
         */
        public int[] pixels;

        public Region(int id, int left, int top, int width, int height, int[] pixels) {
            this.id = id;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }
}
