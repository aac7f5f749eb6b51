package cn.zalrabex.baseframe.third.photoview;

import android.content.Context;

/**
 * The zoomable image view of the PhotoView library (com.github.chrisbanes.photoview:library
 * 1.2.4), under the package the app uses.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }
}
