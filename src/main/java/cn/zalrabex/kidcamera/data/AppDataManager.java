package cn.zalrabex.kidcamera.data;

import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;

import java.util.List;

/**
 * Hands the collage choices from one screen to the next: the picked photos and the picked
 * template.
 */
public class AppDataManager {
    private static AppDataManager instance;

    /**
     * Paths of the photos picked for the collage, in the order they were picked.
     */
    private List<String> imagePaths;
    /**
     * The template picked on the compose screen.
     */
    private CollageComposeRootData currentCollage;

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    public void setImagePaths(List<String> paths) {
        imagePaths = paths;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setCurrentCollage(CollageComposeRootData data) {
        currentCollage = data;
    }

    public CollageComposeRootData getCurrentCollage() {
        return currentCollage;
    }
}
