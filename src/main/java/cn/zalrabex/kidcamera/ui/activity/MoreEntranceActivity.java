/*
 * Menu screen listing resource categories in a vertical list with dividers, plus a back button and
 * an entry to the recommended-apps screen. Tapping rows 0 to 4 clears that row's flag in
 * NewMessageManager, redraws the row when clearFlag reports true, and opens the matching download
 * grid activity. A PageListener set to the entry at index 5 of App.pageKeys is registered with the
 * App singleton in initEvents.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zalrabex.baseframe.frame.PageListener;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.bs.App;
import cn.zalrabex.kidcamera.data.NewMessageManager;
import cn.zalrabex.kidcamera.ui.adapter.MoreEntranceRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;

public class MoreEntranceActivity extends BaseAppCompatActivity implements View.OnClickListener, GeneralRecyclerView.OnItemClickListener {
    /**
     * 当前类的全路径
     */
    public static final String TAG = MoreEntranceActivity.class.getName();
    /**
     * 返回按钮
     */
    private View backButton;
    /**
     * 相关推荐下载
     */
    private View relevantDownloadFrame;
    /**
     * 资源列表
     */
    private GeneralRecyclerView recyclerView;
    /**
     * 资源列表适配器
     */
    private MoreEntranceRecyclerViewAdapter adapter;
    /**
     * Created in loadData, then given its page and registered with App in initEvents.
     */
    private PageListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_entrance;
    }

    @Override
    protected void loadData() {
        super.loadData();
        backButton = findViewById(R.id.more_back);
        relevantDownloadFrame = findViewById(R.id.more_entrance_relevant_download_frame);
        recyclerView = (GeneralRecyclerView) findViewById(R.id.more_entrance_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Created here so that initEvents, which runs after loadData, can configure and register
        // it.
        listener = new PageListener();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        backButton.setOnClickListener(this);
        relevantDownloadFrame.setOnClickListener(this);
        adapter = new MoreEntranceRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        listener.setPage(App.pageKeys.get(5));
        App.getInstance().addPageListener(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.more_back:
                finish();
                break;
            case R.id.more_entrance_relevant_download_frame:
                startActivity(new Intent(this, MoreRelevantDownloadActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Only clicks from this list on rows 0 to 4 do anything, so any other position is ignored.
        if (recyclerView == parent && (position >= 0 && position <= 4)){
            // A true result from clearFlag rebinds that row so its display reflects the cleared
            // flag; a false result skips the redraw.
            if (NewMessageManager.getInstance().clearFlag(position)) {
                adapter.notifyItemChanged(position);
            }
            switch (position){
                case 0:
                    // Row 0 opens the base grid with its default adapter, and rows 1 to 4 open its
                    // subclasses, each with its own adapter.
                    startActivity(new Intent(this, MoreDownloadBaseActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(this, MoreDownloadDecorationActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(this, MoreDownloadWordsActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(this, MoreDownloadSoundActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(this, MoreDownloadPosterActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The list is reset and the adapter released before the superclass teardown runs.
        recyclerView.reset();
        recyclerView = null;
        backButton = null;
        adapter.release();
        super.onDestroy();
    }
}
