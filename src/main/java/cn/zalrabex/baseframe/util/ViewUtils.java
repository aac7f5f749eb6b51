package cn.zalrabex.baseframe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Snapshots of views and the soft keyboard.
 */
public class ViewUtils {

    /**
     * The view drawn into a new width x height bitmap, scaled to fill it.
     */
    public static Bitmap createViewBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The view drawn at its own size.
     */
    public static Bitmap captureView(View view) {
        return createViewBitmap(view, view.getWidth(), view.getHeight());
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard from the view's window.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
