package cn.zalrabex.kidcamera.helper;

import cn.zalrabex.kidcamera.config.AppStoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The photos the editor saved: IMG_<yyyyMMdd_HHmmss>.jpg in the photo folder.
 */
public class PhotoFiles {

    /**
     * The saved photos ordered by their time stamp, newest first when newestFirst is true.
     */
    public static List<File> listPhotos(boolean newestFirst) {
        File dir = new File(AppStoragePaths.getRootPath() + File.separator + AppStoragePaths.SUB_DIRS[0]);
        File[] found = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith("IMG_") && file.getName().endsWith(".jpg");
            }
        });
        List<File> files = new ArrayList<>();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
        // The time stamp in the name sorts as text in time order.
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        };
        Collections.sort(files, newestFirst ? Collections.reverseOrder(byName) : byName);
        return files;
    }
}
