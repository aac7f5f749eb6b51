package cn.zalrabex.baseframe.util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {

    /**
     * An information message.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * A debug message.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * An error, with the throwable's message and stack trace.
     */
    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * An exception the code goes on from, as a warning with its stack trace.
     */
    public static void printException(String tag, Exception e) {
        Log.w(tag, Log.getStackTraceString(e));
    }
}
