/*
 * Runs CatalogueFetcher.fetch against a local ContentServer serving catalogues written into a
 * temporary folder. The test reads the resulting rows through CollageFrameCache and the new-item
 * counts through NewMessageManager. There are three rounds: two frames, a sound and a collage;
 * then the frames with a third added; then a fetch with the server stopped. After each round,
 * counts are read for categories 0 to 4.
 */
package cn.zalrabex.kidcamera.server;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.config.AppStoragePaths;
import cn.zalrabex.kidcamera.data.NewMessageManager;
import cn.zalrabex.kidcamera.data.db.AudioRootData;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.data.db.PhotoFrameRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;
import cn.zalrabex.stubs.ContentServer;

import static cn.zalrabex.kidcamera.server.CatalogueFolder.*;
import static org.junit.Assert.assertEquals;

public class CatalogueFetcherTest extends AppTestCase {
    /**
     * A fresh root folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Items become rows with their local paths; only items not seen before count as new; a failed
     * fetch keeps the rows.
     */
    @Test
    public void catalogueBecomesRowsAndNewCounts() throws Exception {
        File root = folder.getRoot();
        // item leaves each entry's object open: here it is closed with '}', while the audio entry
        // adds name fields before closing.
        String frames = item(root, 1, "f1.png", null) + "}," + item(root, 2, "f2.png", null) + "}";
        catalogue(root, "{'pf':[" + frames + "],'audio':[" + item(root, 7, "bell.wav", null)
                + ",'name':'bell','nameen':'Bell','namefr':'Cloche'}],'cc':[{'id':4,'type':2,'bg_image':'"
                + HOST + "bg.png','fg_image':'" + HOST + "fg.png'}]}");
        serve(root);
        CatalogueFetcher.fetch();
        // fetch completes in the background, so the test polls until category 0 counts both frames
        // as new.
        waitFor(() -> NewMessageManager.getInstance().getNewMessageCount(0) == 2);

        CollageFrameCache cache = CollageFrameCache.getInstance();
        String local = AppStoragePaths.getRootPath() + "/";
        PhotoFrameRootData frame = cache.getFrameData().get(2);
        // Local path is the storage root, the catalogue key's folder and the file name; the
        // preview URL is the file name with a t_ prefix on HOST.
        assertEquals(local + "pf/f2.png " + HOST + "f2.png " + HOST + "t_f2.png",
                frame.getPath() + " " + frame.getUrl() + " " + frame.getPreviewUrl());
        AudioRootData sound = cache.getSoundData().get(7);
        assertEquals(local + "audio/bell.wav bell Bell Cloche",
                sound.getPath() + " " + sound.getName() + " " + sound.getNameen() + " " + sound.getNamefr());
        CollageComposeRootData poster = cache.getCollageData().get(4);
        // Both collage images get local paths under cc, fg's URL is kept as the vice URL, and type
        // 2 carries over.
        assertEquals(local + "cc/bg.png " + local + "cc/fg.png " + HOST + "fg.png 2",
                poster.getPath() + " " + poster.getVicePath() + " " + poster.getViceUrl() + " " + poster.getType());
        // Two new frames in category 0 and one new item each in categories 3 and 4.
        assertCounts("2 0 0 1 1");

        // The second catalogue lists only frames 1-3; only frame 3 is new, so category 0 rises to
        // 3.
        catalogue(root, "{'pf':[" + frames + "," + item(root, 3, "f3.png", null) + "}]}");
        CatalogueFetcher.fetch();
        // Waits on the cache itself, since this round's counts change by only one.
        waitFor(() -> cache.getFrameData().size() == 3);
        assertCounts("3 0 0 1 1");

        // With the server stopped, this fetch fails; one second of idling lets the failure run
        // through.
        ContentServer.stop();
        CatalogueFetcher.fetch();
        idle(1000);
        // reload reads the database again, so the checks below show that the rows were stored, not
        // just held in memory.
        cache.reload();
        assertEquals(local + "pf/f3.png", cache.getFrameData().get(3).getPath());
        // "3 1 1": neither the failed fetch nor the frames-only catalogue removed any rows.
        assertEquals("3 1 1", cache.getFrameData().size() + " " + cache.getSoundData().size() + " " + cache.getCollageData().size());
        assertCounts("3 0 0 1 1");
    }

    /**
     * Joins the counts for categories 0-4 with single spaces, as in "2 0 0 1 1".
     */
    private static void assertCounts(String counts) {
        String shown = "";
        for (int row = 0; row < 5; row++) {
            shown += (row > 0 ? " " : "") + NewMessageManager.getInstance().getNewMessageCount(row);
        }
        assertEquals(counts, shown);
    }
}
