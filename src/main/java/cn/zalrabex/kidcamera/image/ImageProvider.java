package cn.zalrabex.kidcamera.image;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.animation.LinearInterpolator;
import android.view.View;
import android.widget.ImageView;

import cn.zalrabex.baseframe.third.photoview.PhotoView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.bs.App;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The app's images: the built-in tables, bitmaps by resource id or file path, and loading into
 * views through xUtils.
 */
public class ImageProvider {
    /**
     * Built-in images by group: 1 photo frames (position 0 is the "no frame" entry),
     * 2 decorations, 3 words. Group 0 is unused.
     */
    public static final int[][] RES_ID_GROUPS = {
            {},
            {R.mipmap.builtin_frame_0, R.mipmap.builtin_frame_1, R.mipmap.builtin_frame_2, R.mipmap.builtin_frame_3,
                    R.mipmap.builtin_frame_4, R.mipmap.builtin_frame_5, R.mipmap.builtin_frame_6, R.mipmap.builtin_frame_7,
                    R.mipmap.builtin_frame_8, R.mipmap.builtin_frame_9},
            {R.mipmap.builtin_decoration_0, R.mipmap.builtin_decoration_1, R.mipmap.builtin_decoration_2,
                    R.mipmap.builtin_decoration_3, R.mipmap.builtin_decoration_4, R.mipmap.builtin_decoration_5},
            {R.mipmap.builtin_words_0, R.mipmap.builtin_words_1, R.mipmap.builtin_words_2,
                    R.mipmap.builtin_words_3, R.mipmap.builtin_words_4, R.mipmap.builtin_words_5}
    };

    private static ImageProvider instance;

    /**
     * Bitmaps handed out by getBitmap and loadFileBitmap are shared, so their users never recycle
     * them. Sized in KB, an eighth of the heap.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    public static synchronized ImageProvider getInstance() {
        if (instance == null) {
            instance = new ImageProvider();
        }
        return instance;
    }

    /**
     * The resource's bitmap, shared; null when it can't be decoded.
     */
    public Bitmap getBitmap(int resId) {
        String key = "res:" + resId;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), resId);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The file's bitmap, shared; null when it can't be decoded.
     */
    public Bitmap loadFileBitmap(String path) {
        String key = "file:" + path;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * A new bitmap of the file, sampled down by powers of two while it stays at least width x
     * height; null when it can't be decoded.
     */
    public Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A new bitmap of the resource, sampled like decodeFile.
     */
    public Bitmap decodeResource(int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(App.getInstance().getResources(), resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(App.getInstance().getResources(), resId, options);
    }

    /**
     * The largest power of two that keeps the image at least width x height; for example 4000x3000
     * to 1000x700 gives 4.
     */
    private int sampleSize(BitmapFactory.Options bounds, int width, int height) {
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Loads a file path or address into the view in the background.
     */
    public void displayImage(ImageView view, String path) {
        x.image().bind(view, path);
    }

    public void displayImage(ImageView view, String path, ImageOptions options) {
        x.image().bind(view, path, options);
    }

    /**
     * Loads the photo into the zoomable view, fitted into it.
     */
    public void displayPhoto(PhotoView view, String path) {
        // xUtils crops by default (CENTER_CROP); the pager shows the whole photo.
        x.image().bind(view, path, new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).build());
    }

    /**
     * Turns the view round and round until it is hidden.
     */
    public void startLoadingAnimation(final ImageView view) {
        // An animator, not a view Animation: it stops, and the spinner goes, once the view is hidden.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view.getVisibility() != View.VISIBLE) {
                    animation.cancel();
                }
            }
        });
        animator.start();
    }
}
