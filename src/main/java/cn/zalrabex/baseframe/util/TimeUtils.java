package cn.zalrabex.baseframe.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for file names.
 */
public class TimeUtils {

    /**
     * The current time as yyyyMMdd_HHmmss, for example 20240307_142501.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
