package cn.zalrabex.kidcamera.server;

import android.net.Uri;

import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.data.NewMessageManager;
import cn.zalrabex.kidcamera.data.db.AudioRootData;
import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.data.db.DecorationRootData;
import cn.zalrabex.kidcamera.data.db.PhotoFrameRootData;
import cn.zalrabex.kidcamera.data.db.WordsRootData;
import cn.zalrabex.kidcamera.server.entity.Data;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Fetches the resource catalogue from the content server and keeps it as rows of the tables pf,
 * decoration, words, audio and cc. The document holds one array of Data items per table, under
 * the table's name; AppStoragePaths.PATHS lists the tables in the order of the More rows.
 */
public class CatalogueFetcher {
    private static final String TAG = CatalogueFetcher.class.getName();

    /**
     * The download runs off the main thread; the rows are saved on the main thread when it
     * arrives. A failed fetch leaves the database as it is.
     */
    public static void fetch() {
        RequestParams params = new RequestParams(x.app().getString(R.string.catalogue_url));
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                save(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error(TAG, ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Saves every item, reloads the cache, then counts the items whose id the table did not hold
     * as new for their More row.
     */
    private static void save(JSONObject catalogue) {
        DbManager db = CollageFrameCache.getInstance().getDb();
        if (db == null) {
            return;
        }
        long now = System.currentTimeMillis();
        int[] newCounts = new int[AppStoragePaths.PATHS.length];
        for (int row = 0; row < AppStoragePaths.PATHS.length; row++) {
            JSONArray items = catalogue.optJSONArray(AppStoragePaths.PATHS[row]);
            for (int i = 0; items != null && i < items.length(); i++) {
                try {
                    BaseRootData data = toRow(row, toData(items.getJSONObject(i)), now);
                    boolean isNew = db.findById(data.getClass(), data.getId()) == null;
                    db.saveOrUpdate(data);
                    if (isNew) {
                        newCounts[row]++;
                    }
                } catch (JSONException | DbException e) {
                    Logger.error(TAG, e);
                }
            }
        }
        CollageFrameCache.getInstance().reload();
        for (int row = 0; row < newCounts.length; row++) {
            NewMessageManager.getInstance().addNewMessages(row, newCounts[row]);
        }
    }

    /**
     * The JSON keys are Data's field names; a missing string stays null.
     */
    private static Data toData(JSONObject json) {
        Data data = new Data();
        data.setId(json.optInt("id"));
        data.setImage(json.optString("image", null));
        data.setName(json.optString("name", null));
        data.setThumbnail(json.optString("thumbnail", null));
        data.setType(json.optInt("type"));
        data.setFg_image(json.optString("fg_image", null));
        data.setBg_image(json.optString("bg_image", null));
        data.setNamezh(json.optString("namezh", null));
        data.setNameen(json.optString("nameen", null));
        data.setNamefr(json.optString("namefr", null));
        data.setNamede(json.optString("namede", null));
        data.setNamees(json.optString("namees", null));
        data.setNamear(json.optString("namear", null));
        data.setNameit(json.optString("nameit", null));
        data.setNameja(json.optString("nameja", null));
        data.setNameko(json.optString("nameko", null));
        data.setNamefa(json.optString("namefa", null));
        data.setNamesw(json.optString("namesw", null));
        return data;
    }

    /**
     * The row of the given More row's table; collage templates keep bg_image as the main file and
     * fg_image as the vice file. The catalogue has no md5.
     */
    private static BaseRootData toRow(int row, Data data, long time) {
        BaseRootData rowData;
        switch (row) {
            case 0:
                rowData = new PhotoFrameRootData(data.getId(), time, localPath(row, data.getImage()), data.getImage(), null);
                break;
            case 1:
                rowData = new DecorationRootData(data.getId(), time, localPath(row, data.getImage()), data.getImage(), null);
                break;
            case 2:
                rowData = new WordsRootData(data.getId(), time, localPath(row, data.getImage()), data.getImage(), null);
                break;
            case 3:
                rowData = new AudioRootData(data.getId(), time, localPath(row, data.getImage()), data.getImage(), null, data.getName(),
                        data.getNamezh(), data.getNameen(), data.getNamefr(), data.getNamede(), data.getNamees(), data.getNamear(),
                        data.getNameit(), data.getNameja(), data.getNameko(), data.getNamefa(), data.getNamesw());
                break;
            default:
                rowData = new CollageComposeRootData(data.getId(), time, localPath(row, data.getBg_image()), data.getBg_image(), null,
                        localPath(row, data.getFg_image()), data.getFg_image(), data.getType());
                break;
        }
        rowData.setPreviewUrl(data.getThumbnail());
        return rowData;
    }

    /**
     * The storage root, the table's folder, then the file name of the address.
     */
    private static String localPath(int row, String url) {
        return AppStoragePaths.getRootPath() + File.separator + AppStoragePaths.PATHS[row] + File.separator + Uri.parse(url).getLastPathSegment();
    }
}
