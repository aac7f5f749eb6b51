package cn.zalrabex.baseframe.utils;

/**
 * Number helpers.
 */
public class NumberUtil {

    /**
     * The largest of the values for mode 1, the smallest for mode 0.
     */
    public static int extreme(int mode, int... values) {
        int result = values[0];
        for (int value : values) {
            if (mode == 1 ? value > result : value < result) {
                result = value;
            }
        }
        return result;
    }
}
