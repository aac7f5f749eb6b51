package cn.zalrabex.kidcamera.server;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The folder the content-server stand-in serves in the tests: catalogue.json (written with ' for ")
 * and the small files it lists under the catalogue's host.
 */
public class CatalogueFolder {
    public static final String HOST = "http://apps.kidstore.example/res/";

    public static void write(File root, String name, byte[] bytes) throws Exception {
        new File(root, name).getParentFile().mkdirs();
        Files.write(new File(root, name).toPath(), bytes);
    }

    public static void catalogue(File root, String json) throws Exception {
        write(root, "catalogue.json", json.replace('\'', '"').getBytes("UTF-8"));
    }

    /** An item (left open for more keys) of res/name, served with its thumbnail when bytes are given. */
    public static String item(File root, int id, String name, byte[] bytes) throws Exception {
        if (bytes != null) {
            write(root, "res/" + name, bytes);
            write(root, "res/t_" + name, bytes);
        }
        return "{'id':" + id + ",'image':'" + HOST + name + "','thumbnail':'" + HOST + "t_" + name + "'";
    }

    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
