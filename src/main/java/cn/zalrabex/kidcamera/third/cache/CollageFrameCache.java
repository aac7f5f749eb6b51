/*
 * Holds the app's xUtils database, opened on first use, and five in-memory maps of catalogue rows,
 * one per table. getInstance gives one shared instance, getDb opens the database once and keeps
 * it, and reload builds a new map from each table and puts it in place of the old one. The getters
 * return whichever map is held at that moment. A caller that keeps a map across reload still has
 * the old rows. Every map starts empty, so nothing is listed until reload has read the database.
 */
package cn.zalrabex.kidcamera.third.cache;

import android.util.SparseArray;

import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.kidcamera.data.db.AudioRootData;
import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.data.db.DecorationRootData;
import cn.zalrabex.kidcamera.data.db.PhotoFrameRootData;
import cn.zalrabex.kidcamera.data.db.WordsRootData;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.List;

/**
 * The catalogue rows held in memory, one SparseArray per table keyed by row id. reload() reads
 * them again from the database.
 */
public class CollageFrameCache {
    public static final String TAG = CollageFrameCache.class.getName();

    private static CollageFrameCache instance;

    /**
     * Database file name and schema version 1; getDb passes this config to xUtils on every attempt
     * to open.
     */
    private DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("kidcamera.db").setDbVersion(1);
    /**
     * Null until getDb opens the database; a failed open leaves it null, so the next getDb call
     * tries again.
     */
    private DbManager db;

    private SparseArray<PhotoFrameRootData> frameData = new SparseArray<>();
    private SparseArray<DecorationRootData> decorationData = new SparseArray<>();
    private SparseArray<WordsRootData> wordsData = new SparseArray<>();
    private SparseArray<AudioRootData> soundData = new SparseArray<>();
    private SparseArray<CollageComposeRootData> collageData = new SparseArray<>();

    public static synchronized CollageFrameCache getInstance() {
        if (instance == null) {
            instance = new CollageFrameCache();
        }
        return instance;
    }

    /**
     * The app's database; null when it can't be opened.
     */
    public synchronized DbManager getDb() {
        if (db == null) {
            try {
                // A DbException here is logged, and db stays null for this call.
                db = x.getDb(daoConfig);
            } catch (DbException e) {
                Logger.error(TAG, e);
            }
        }
        return db;
    }

    /**
     * Reads the five tables.
     */
    public void reload() {
        DbManager manager = getDb();
        // Without a database, reload returns early and each map keeps its previous rows.
        if (manager == null) {
            return;
        }
        // Each table gets a new map in place of the old one rather than being cleared and
        // refilled, so a table that fails to read becomes empty while the others still load.
        frameData = read(manager, PhotoFrameRootData.class);
        decorationData = read(manager, DecorationRootData.class);
        wordsData = read(manager, WordsRootData.class);
        soundData = read(manager, AudioRootData.class);
        collageData = read(manager, CollageComposeRootData.class);
    }

    /**
     * All rows of one table keyed by id; none when the table doesn't exist yet.
     */
    private <T extends BaseRootData> SparseArray<T> read(DbManager manager, Class<T> type) {
        // A new map on each call, so a failed read gives an empty map rather than a partly changed
        // old one.
        SparseArray<T> rows = new SparseArray<>();
        try {
            // findAll gives null when the table doesn't exist yet
            List<T> list = manager.findAll(type);
            if (list != null) {
                for (T row : list) {
                    // Keyed by getId(); if two rows share an id, the later one in list order
                    // replaces the earlier.
                    rows.put(row.getId(), row);
                }
            }
        } catch (DbException e) {
            // findAll is the only call here that throws DbException, so after a failure the map is
            // still empty.
            Logger.error(TAG, e);
        }
        return rows;
    }

    /**
     * The held map itself is returned, so callers read, and can change, the same rows the cache
     * holds.
     */
    public SparseArray<PhotoFrameRootData> getFrameData() {
        return frameData;
    }

    public SparseArray<DecorationRootData> getDecorationData() {
        return decorationData;
    }

    public SparseArray<WordsRootData> getWordsData() {
        return wordsData;
    }

    public SparseArray<AudioRootData> getSoundData() {
        return soundData;
    }

    public SparseArray<CollageComposeRootData> getCollageData() {
        return collageData;
    }
}
