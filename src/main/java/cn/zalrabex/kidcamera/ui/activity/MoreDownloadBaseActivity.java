/*
 * Grid screen of downloadable items with a management mode in which items can be selected and
 * deleted. The adapter comes from createAdapter, which subclasses override to show other items
 * while keeping the same layout, buttons and mode logic. Whether the manager button is hidden
 * records whether management mode is on: entering it hides the button, switches the adapter to
 * mode 1 and swaps the start action for delete, and exitManageMode reverses all of this. The
 * enabled state of switchSelectText serves as the "all selected" flag that the select-all toggle
 * reads back.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadBaseRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;

public class MoreDownloadBaseActivity extends BaseAppCompatActivity implements View.OnClickListener, GeneralRecyclerView.OnItemClickListener {
    private View backButton;
    private View managerButton;
    private View switchSelectFrame;
    private View deleteFrame;
    private View startFrame;
    private TextView switchSelectText;
    private GeneralRecyclerView recyclerView;
    /**
     * Created once in initEvents through createAdapter and released in onDestroy.
     */
    private MoreDownloadBaseRecyclerViewAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_download_base;
    }

    @Override
    protected void loadData() {
        super.loadData();
        backButton = findViewById(R.id.more_download_base_back);
        managerButton = findViewById(R.id.more_download_base_manager);
        switchSelectFrame = findViewById(R.id.more_download_base_switch_select_frame);
        switchSelectText = (TextView) findViewById(R.id.more_download_base_switch_select_tv);
        startFrame = findViewById(R.id.more_download_base_start_frame);
        deleteFrame = findViewById(R.id.more_download_base_delete_frame);
        recyclerView = (GeneralRecyclerView) findViewById(R.id.more_download_base_recycler_view);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        backButton.setOnClickListener(this);
        managerButton.setOnClickListener(this);
        switchSelectFrame.setOnClickListener(this);
        startFrame.setOnClickListener(this);
        deleteFrame.setOnClickListener(this);
        // Six columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        // createAdapter is the hook subclasses override; the result must be non-null, because
        // every handler below calls it without a check.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
    }

    protected MoreDownloadBaseRecyclerViewAdapter createAdapter(){
        return new MoreDownloadBaseRecyclerViewAdapter(this);
    }

    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // After each toggle the select-all indicator is recomputed from the adapter, so selecting
        // the last unselected item turns it on and deselecting any item turns it off.
        adapter.toggleSelect(position);
        switchSelectText.setEnabled(adapter.isAllSelected());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.more_download_base_back:
                exitManageMode();
                break;
            case R.id.more_download_base_manager:
                managerButton.setVisibility(View.GONE);
                // On entering management mode the selection indicator starts off and the delete
                // action replaces start.
                adapter.setMode(1);
                switchSelectText.setEnabled(false);
                deleteFrame.setVisibility(View.VISIBLE);
                startFrame.setVisibility(View.GONE);
                break;
            case R.id.more_download_base_switch_select_frame:
                // The indicator is flipped: if it was off, every item is selected; if it was on,
                // the selection is cleared.
                boolean selected = !switchSelectText.isEnabled();
                switchSelectText.setEnabled(selected);
                if (selected) {
                    adapter.selectAll();
                } else {
                    adapter.clearSelection();
                }
                break;
            case R.id.more_download_base_start_frame:
                // Start and delete both act on the adapter's current selection, and neither one
                // changes the mode.
                adapter.queueSelected();
                break;
            case R.id.more_download_base_delete_frame:
                adapter.deleteSelected();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it leaves management mode when that is active, and otherwise
        // finishes the screen.
        boolean result;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                exitManageMode();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void exitManageMode() {
        // A hidden manager button means management mode is on, and the steps below restore mode 0,
        // the start button and the off indicator.
        if (managerButton.getVisibility() == View.GONE) {
            managerButton.setVisibility(View.VISIBLE);
            adapter.setMode(0);
            switchSelectText.setEnabled(false);
            deleteFrame.setVisibility(View.GONE);
            startFrame.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The list is reset before the adapter is released.
        recyclerView.reset();
        recyclerView = null;
        backButton = null;
        managerButton = null;
        switchSelectFrame = null;
        startFrame = null;
        adapter.release();
        super.onDestroy();
    }
}
