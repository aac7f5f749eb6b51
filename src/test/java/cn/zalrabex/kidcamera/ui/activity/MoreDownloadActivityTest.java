/*
 * Runs the download screens against a catalogue served from a temporary folder. It checks the list
 * marks and also the files and lists that the rest of the app builds from the downloads. fetch()
 * must come first in each test: it grants permissions, points external storage into the folder,
 * serves the catalogue and waits until CatalogueFetcher's result shows in NewMessageManager. State
 * is read back as text: marks() turns each row into "D" or "-", so a whole list compares as one
 * string such as "DD-". Downloads end on other threads, so waits go through waitFor on these
 * strings rather than a fixed idle.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.NewMessageManager;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.server.CatalogueFetcher;
import cn.zalrabex.kidcamera.server.DownloadTask;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;
import cn.zalrabex.kidcamera.ui.adapter.CollageComposeRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadBaseRecyclerViewAdapter;

import static cn.zalrabex.kidcamera.image.ImageProvider.RES_ID_GROUPS;
import static cn.zalrabex.kidcamera.server.CatalogueFolder.*;
import static cn.zalrabex.kidcamera.ui.activity.MoreEntranceActivityTest.tap;
import static org.junit.Assert.*;

public class MoreDownloadActivityTest extends AppTestCase {
    /**
     * A fresh folder per test holds the served catalogue, the files and the "sd" storage
     * directory, so nothing carries from one test into the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Frames: all selected and started (one file missing on the server), one deleted in manage
     * mode; the camera then lists the frame left after its built-in ones.
     */
    @Test
    public void downloadFramesThenDeleteOne() throws Exception {
        File root = folder.getRoot();
        byte[] red = png(Color.RED), green = png(Color.GREEN);
        // Three frames: the first two carry red and green image bytes, and the third is given
        // null, so it has no file on the server. Each item(...) string is left open and closed
        // with "}" here, which lets the sound entries below append their name fields first.
        fetch(0, "{'pf':[" + item(root, 1, "f1.png", red) + "}," + item(root, 2, "f2.png", green) + "},"
                + item(root, 3, "f3.png", null) + "}]}");
        Activity frames = Robolectric.buildActivity(MoreDownloadBaseActivity.class).setup().get();
        // Row 1's thumbnail having a drawable shows the list is filled before select-all is
        // clicked.
        waitFor(() -> ((ImageView) row(frames, 1).findViewById(R.id.more_download_base_recycler_view_item_iv)).getDrawable() != null);

        clickAndIdle(frames, R.id.more_download_base_switch_select_frame);
        clickAndIdle(frames, R.id.more_download_base_start_frame);
        // Finished once a toast has been shown and the marks read "DD-": both served frames are
        // downloaded, and the third failed, raising the toast checked next.
        waitFor(() -> ShadowToast.shownToastCount() > 0 && "DD-".equals(marks(frames)));
        assertEquals(frames.getString(R.string.more_download_task_fail), ShadowToast.getTextOfLatestToast());
        // The paths come from CollageFrameCache by frame id, so these checks also prove the cache
        // points at the downloaded files.
        assertArrayEquals(red, Files.readAllBytes(new File(path(1)).toPath()));
        assertArrayEquals(green, Files.readAllBytes(new File(path(2)).toPath()));
        assertFalse(new File(path(3)).exists());

        // Manage mode lists only the two downloaded frames and shows no marks on them, hence "--".
        clickAndIdle(frames, R.id.more_download_base_manager);
        assertEquals("--", marks(frames));
        // Selects row 0, which is frame 1, then deletes it from disk and from the manage list,
        // leaving 1 row.
        tap(frames, 0);
        clickAndIdle(frames, R.id.more_download_base_delete_frame);
        assertFalse(new File(path(1)).exists());
        assertEquals(1, list(frames).getAdapter().getItemCount());
        // The first back leaves manage mode instead of finishing. The full list returns with frame
        // 1 no longer downloaded, giving "-D-".
        frames.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(frames.isFinishing());
        waitFor(() -> "-D-".equals(marks(frames)));
        frames.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(frames.isFinishing());

        // CameraActivity is given one camera to find before it is built.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The camera's frame list is built-in group 1 plus the single downloaded frame left, so
        // its count is one more than that group, and the session holds only frame 2's path.
        assertEquals(RES_ID_GROUPS[1].length + 1, count(camera, R.id.camera_photo_frame_select_recycle_view));
        assertEquals(Collections.singletonList(path(2)), PhotoSessionStore.getInstance().getFramePaths());
    }

    /**
     * Decorations, words, sounds and posters (the second without its fg file on the server): a
     * poster shows the average progress of its two files and is downloaded only with both; the
     * editor, the camera's sounds (by their English names) and the collage grid list what is on disk.
     */
    @Test
    public void downloadedItemsAppearInTheLists() throws Exception {
        File root = folder.getRoot();
        byte[] image = png(Color.BLUE);
        // Only p1f.png is written; p2f.png never is, so poster 2 lacks its fg file on the server.
        write(root, "res/p1f.png", image);
        // The two sounds carry Chinese-style, English and French names in name, nameen and namefr,
        // and the camera check below reads the English ones.
        String json = "{'audio':[" + item(root, 1, "s1.wav", image) + ",'name':'bell','nameen':'Bell','namefr':'Cloche'},"
                + item(root, 2, "s2.wav", image) + ",'name':'drum','nameen':'Drum','namefr':'Tambour'}],'cc':[";
        for (int id = 1; id <= 2; id++) {
            write(root, "res/p" + id + "b.png", image);
            // Posters are type 2 objects whose bg_image and fg_image URLs point at HOST, so each
            // poster needs two files.
            json += (id > 1 ? "," : "") + "{'id':" + id + ",'type':2,'bg_image':'" + HOST + "p" + id + "b.png','fg_image':'" + HOST + "p" + id + "f.png'}";
        }
        json += "]";
        // Decoration and words each get two items with the same image bytes.
        for (String table : new String[]{"decoration", "words"}) {
            json += ",'" + table + "':[" + item(root, 1, table + "1.png", image) + "}," + item(root, 2, table + "2.png", image) + "}]";
        }
        // Waits on More row 4's count of new items before any screen is opened.
        fetch(4, json + "}");
        // Each screen selects all and starts. The wait ends on "DD", or, for posters, on a toast
        // with "D-", because poster 2 cannot complete without its fg file.
        for (Class<?> screen : new Class<?>[]{MoreDownloadDecorationActivity.class, MoreDownloadWordsActivity.class,
                MoreDownloadSoundActivity.class, MoreDownloadPosterActivity.class}) {
            Activity downloads = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            clickAndIdle(downloads, R.id.more_download_base_switch_select_frame);
            clickAndIdle(downloads, R.id.more_download_base_start_frame);
            waitFor(() -> "DD".equals(marks(downloads)) || ShadowToast.shownToastCount() > 0 && "D-".equals(marks(downloads)));
        }
        Activity posters = Robolectric.buildActivity(MoreDownloadPosterActivity.class).setup().get();
        MoreDownloadBaseRecyclerViewAdapter adapter = (MoreDownloadBaseRecyclerViewAdapter) list(posters).getAdapter();
        // Two tasks with the same first argument, one of them tagged "Vice", stand for a poster's
        // two files reported to the adapter directly.
        DownloadTask main = new DownloadTask(1, null, null, adapter), vice = new DownloadTask(1, null, null, adapter, "Vice");
        // 60 of 200 is 30% and 180 of 200 is 90%, and their average of 60 is what row 1's bar must
        // show.
        adapter.onProgress(main, 200, 60, true);
        adapter.onProgress(vice, 200, 180, true);
        waitFor(() -> ((ProgressBar) row(posters, 1).findViewById(R.id.more_download_base_recycler_view_item_progress)).getProgress() == 60);
        // Completing only the main file must not mark the poster: marks stay "D-".
        adapter.onComplete(main, null);
        idle(0);
        assertEquals("D-", marks(posters));
        adapter.onComplete(vice, null);
        // With both files complete the poster is marked. The toast count stays 1, the failure from
        // the loop above, so neither completion raised a toast.
        waitFor(() -> "DD".equals(marks(posters)));
        assertEquals(1, ShadowToast.shownToastCount());

        // The editor is built around a session photo, so one is set first.
        PhotoSessionStore.getInstance().setPhoto(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Activity editor = Robolectric.buildActivity(PhotoEditActivity.class).setup().get();
        // Each editor list is its built-in group plus the two downloaded items.
        assertEquals(RES_ID_GROUPS[3].length + 2, count(editor, R.id.photo_edit_menu_pop_words_operation_recycle_view));
        assertEquals(RES_ID_GROUPS[2].length + 2, count(editor, R.id.photo_edit_menu_pop_decoration_operation_recycle_view));

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Six built-in sounds plus the two downloads make 9 items; positions 7 and 8 must be the
        // downloads under their nameen values.
        RecyclerView sounds = Robolectric.buildActivity(CameraActivity.class).setup().get().findViewById(R.id.camera_sound_select_recycle_view);
        assertEquals(9, sounds.getAdapter().getItemCount());
        assertEquals("Bell Drum", soundName(sounds, 7) + " " + soundName(sounds, 8));

        // The compose screen is given two image paths before it is built.
        AppDataManager.getInstance().setImagePaths(Arrays.asList("a.jpg", "b.jpg"));
        ViewPager pages = Robolectric.buildActivity(CollageComposeActivity.class).setup().get().findViewById(R.id.collage_compose_view_pager);
        String downloaded = "";
        for (int page = 0; page < 2; page++) {
            RecyclerView grid = pages.getChildAt(page).findViewById(R.id.collage_compose_item_recycle_view);
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                int id = ((CollageComposeRecyclerViewAdapter) grid.getAdapter()).getItem(i).getId();
                // Items with id 0 or less add nothing, so the string collects only positive ids.
                // "1" means poster 1 alone appears, because poster 2 was never downloaded.
                downloaded += id > 0 ? id : "";
            }
        }
        assertEquals("1", downloaded);
    }

    /**
     * Serves the catalogue and fetches it until the More row's items are counted. Storage gets a
     * short path, as on a device: xUtils locks each download by a hash of its path that can't
     * tell Robolectric's very long paths apart, and two such downloads at once then fail.
     */
    private void fetch(int row, String catalogue) throws Exception {
        grantPermissions();
        ShadowEnvironment.setExternalStorageDirectory(folder.newFolder("sd").toPath());
        catalogue(folder.getRoot(), catalogue);
        serve(folder.getRoot());
        CatalogueFetcher.fetch();
        // The row's new-message count turning positive shows the catalogue was read.
        waitFor(() -> NewMessageManager.getInstance().getNewMessageCount(row) > 0);
    }

    private static String path(int frameId) {
        // Looks the frame up by id in CollageFrameCache's frame data and returns its stored path.
        return CollageFrameCache.getInstance().getFrameData().get(frameId).getPath();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.more_download_base_recycler_view);
    }

    private static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks, then idle(0): unlike click, background work (downloads, deletions) gets a moment too. */
    private static void clickAndIdle(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** "D" where an item shows its downloaded mark. */
    private static String marks(Activity activity) {
        String marks = "";
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            // isShown also accounts for the row's ancestors, so a mark hidden through a parent
            // counts as "-".
            marks += row(activity, i).findViewById(R.id.more_download_base_recycler_view_item_downloaded_iv).isShown() ? "D" : "-";
        }
        return marks;
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * The adapter is used with raw ViewHolder types, hence the unchecked assignment below.
     */
    @SuppressWarnings("unchecked")
    private static CharSequence soundName(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a fresh holder at the position instead of reading a child view, so the
        // row need not be laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.camera_sound_select_item_tv)).getText();
    }
}
