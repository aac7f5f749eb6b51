package cn.zalrabex.kidcamera.data;

import android.graphics.Bitmap;
import android.util.SparseArray;

import cn.zalrabex.kidcamera.data.db.PhotoFrameRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the photo editor works on: the photo, the frame chosen with it and its position in the frame
 * lists, and the downloaded frame files that both frame lists show after the built-in frames.
 */
public class PhotoSessionStore {
    private static PhotoSessionStore instance;

    private Bitmap photoBitmap;
    private Bitmap frameBitmap;
    /**
     * Position in the frame lists; 0 is the "no frame" entry.
     */
    private int frameIndex;
    private List<String> framePaths = new ArrayList<>();

    private PhotoSessionStore() {
    }

    public static synchronized PhotoSessionStore getInstance() {
        if (instance == null) {
            instance = new PhotoSessionStore();
        }
        return instance;
    }

    public void setPhoto(Bitmap bitmap) {
        photoBitmap = bitmap;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoFrame(Bitmap bitmap, int index) {
        frameBitmap = bitmap;
        frameIndex = index;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * The photo is a finished collage: it comes without a camera frame.
     */
    public void markComposed() {
        setPhotoFrame(null, 0);
    }

    /**
     * Collects again the downloaded frame files that exist, each path once.
     */
    public void refresh() {
        List<String> paths = new ArrayList<>();
        SparseArray<PhotoFrameRootData> frames = CollageFrameCache.getInstance().getFrameData();
        for (int i = 0, len = frames.size(); i < len; i++) {
            PhotoFrameRootData data = frames.valueAt(i);
            if (data != null && data.getPath() != null && new File(data.getPath()).exists() && !paths.contains(data.getPath())) {
                paths.add(data.getPath());
            }
        }
        framePaths = paths;
    }

    public List<String> getFramePaths() {
        return framePaths;
    }
}
