/*
 * Checks the new-item marks on the More screen's five rows as the catalogue arrives and rows are
 * opened. marks() reads rows 0 to 4 into one string with "N" where a mark shows. tap() sends touch
 * events to a row through tapListItem, and MoreDownloadActivityTest reuses it for its download
 * lists. A mark cleared by opening its row stays cleared after a second fetch of the same
 * catalogue and on a newly built More screen.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;

import cn.zalrabex.kidcamera.AppTestCase;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.server.CatalogueFetcher;

import static cn.zalrabex.kidcamera.server.CatalogueFolder.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreEntranceActivityTest extends AppTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The catalogue arrives while More is open: frames and sounds get their marks; opening a row
     * starts its download screen and clears its mark for good.
     */
    @Test
    public void newMarksShowUntilTheCategoryIsOpened() throws Exception {
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_more_frame).performClick();
        Activity more = Robolectric.buildActivity(MoreEntranceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // No catalogue has been served yet, so no row may show a mark.
        waitFor(() -> "-----".equals(marks(more)));

        File root = folder.getRoot();
        // One frame item feeds row 0 and one sound item feeds row 3, both without files.
        catalogue(root, "{'pf':[" + item(root, 1, "f.png", null) + "}],'audio':[" + item(root, 2, "s.wav", null) + "}]}");
        serve(root);
        CatalogueFetcher.fetch();
        waitFor(() -> "N--N-".equals(marks(more)));
        // Opening row 0 starts the frame download screen and must clear only that row's mark.
        tap(more, 0);
        assertEquals(MoreDownloadBaseActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "---N-".equals(marks(more)));
        // A second fetch of the same catalogue has no change to wait for, so a fixed idle gives it
        // time before row 3 is opened.
        CatalogueFetcher.fetch();
        idle(1000);
        tap(more, 3);
        assertEquals(MoreDownloadSoundActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        // A new More screen shows no marks: both opened rows stay cleared.
        Activity again = Robolectric.buildActivity(MoreEntranceActivity.class).setup().get();
        waitFor(() -> "-----".equals(marks(again)));
    }

    /** "N" where a row shows its new mark. */
    private static String marks(Activity more) {
        RecyclerView rows = more.findViewById(R.id.more_entrance_recycler_view);
        String marks = "";
        // Reads the five rows by fixed count and expects a holder at each position.
        for (int row = 0; row < 5; row++) {
            View item = rows.findViewHolderForAdapterPosition(row).itemView;
            marks += item.findViewById(R.id.more_entrance_item_new_msg_tv).isShown() ? "N" : "-";
        }
        return marks;
    }

    /** A tap on a list item, as GeneralRecyclerView reads it from the touch events. */
    static void tap(Activity activity, int position) throws InterruptedException {
        // Chooses the More list or the download list by the activity's type.
        RecyclerView list = activity.findViewById(activity instanceof MoreEntranceActivity
                ? R.id.more_entrance_recycler_view : R.id.more_download_base_recycler_view);
        // Waits until the row has a holder, because the list may still be laying out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        tapListItem(list, list.findViewHolderForAdapterPosition(position).itemView, 0);
        idle(0);
    }
}
