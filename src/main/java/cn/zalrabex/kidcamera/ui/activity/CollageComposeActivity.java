/*
 * Shows a two-page picker of collage templates and opens the chosen one for editing. loadData
 * binds the back button, radio group and pager, and initEvents must run after it because it uses
 * those fields. initEvents builds built-in and cached templates into two lists, shows each in a
 * two-column grid, and puts the grids on two pager pages: poster templates on page 0 and simple
 * templates on page 1. The radio group and the pager follow each other through the pageSyncSource
 * flag. Tapping a grid cell stores that template in AppDataManager and starts
 * CollageComposeOperationActivity.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;
import cn.zalrabex.kidcamera.ui.adapter.CollageComposeRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.CollageComposeViewPagerAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the listener for the back button, the radio group, the pager and both
 * grids, so every callback below runs on this one instance and shares its fields.
 */
public class CollageComposeActivity extends BaseAppCompatActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
                   GeneralRecyclerView.OnItemClickListener {

    public static final String TAG = CollageComposeActivity.class.getName();

    private View backView;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private GeneralRecyclerView leftRecyclerView, rightRecyclerView;

    private CollageComposeRecyclerViewAdapter leftAdapter, rightAdapter;
    private CollageComposeViewPagerAdapter viewPagerAdapter;

    /**
     * Records which control is driving a page change: 0 when idle, 1 while a radio change moves
     * the pager, 2 while a page change checks a radio button. If the mirrored callback fires while
     * the flag is set, it does nothing, so the two controls cannot keep re-triggering each other.
     * The flag goes back to 0 after each sync.
     */
    private int pageSyncSource;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage_compose;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Binds the views that initEvents and onDestroy use later. Each one must exist in
        // activity_collage_compose or later calls on it will fail.
        backView = findViewById(R.id.collage_compose_back);
        radioGroup = (RadioGroup) findViewById(R.id.collage_compose_radio_group);
        viewPager = (ViewPager) findViewById(R.id.collage_compose_view_pager);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        backView.setOnClickListener(this);
        // The left button is checked before the listener is attached, so this first check does not
        // call onCheckedChanged. It matches the pager's default page 0.
        radioGroup.check(R.id.collage_compose_left_radio_btn);
        radioGroup.setOnCheckedChangeListener(this);

        // Both pages are inflated from the same item layout with no parent. The two grids are then
        // found by the same id, each inside its own root.
        View view1 = View.inflate(this, R.layout.item_collage_compose_recycler_view_frame, null);
        View view2 = View.inflate(this, R.layout.item_collage_compose_recycler_view_frame, null);

        leftRecyclerView = (GeneralRecyclerView) view1.findViewById(R.id.collage_compose_item_recycle_view);
        rightRecyclerView = (GeneralRecyclerView) view2.findViewById(R.id.collage_compose_item_recycle_view);

        ArrayList<CollageComposeRootData> simpleFrames = new ArrayList<CollageComposeRootData>();
        ArrayList<CollageComposeRootData> posterFrames = new ArrayList<CollageComposeRootData>();

        // Templates are built only when there is at least one image path. With a null or empty
        // list, both adapters get empty lists and both pages show no cells.
        if (AppDataManager.getInstance().getImagePaths() != null && AppDataManager.getInstance().getImagePaths().size() > 0) {
            addSimpleFrames(simpleFrames);
            addPosterFrames(posterFrames);
            // Cached templates are added after the built-in ones, so they appear at the end of
            // each grid.
            addSavedFrames(simpleFrames, posterFrames);
        }

        // Two columns per row. A second GridLayoutManager is created below because a single layout
        // manager cannot be attached to two RecyclerViews.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        leftRecyclerView.setLayoutManager(layoutManager);
        // The left grid gets the poster list (type 2), which lines up with page 0 and the left
        // radio button. The right grid gets the simple list (type 1).
        leftAdapter = new CollageComposeRecyclerViewAdapter(this, posterFrames);
        leftRecyclerView.setAdapter(leftAdapter);

        layoutManager = new GridLayoutManager(this, 2);
        rightRecyclerView.setLayoutManager(layoutManager);
        rightAdapter = new CollageComposeRecyclerViewAdapter(this, simpleFrames);
        rightRecyclerView.setAdapter(rightAdapter);

        // Both grids share one click callback. onItemClick tells them apart by comparing the
        // parent reference.
        leftRecyclerView.setOnItemClickListener(this);
        rightRecyclerView.setOnItemClickListener(this);

        // The order of the views sets the page indices: view1 (poster grid) is page 0 and view2
        // (simple grid) is page 1. onCheckedChanged and onPageSelected depend on this mapping.
        List<View> viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        viewPagerAdapter = new CollageComposeViewPagerAdapter(viewList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back view registers this listener, so its id is the only case handled. Any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.collage_compose_back :
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float clickX, float clickY) {
        // The position indexes the adapter list of whichever grid was tapped. For example,
        // position 3 in the right grid selects the fourth simple template. The item is stored in
        // the AppDataManager singleton before the next activity starts.
        AppDataManager.getInstance().setCurrentCollage(leftRecyclerView == parent ? leftAdapter.getItem(position) : rightAdapter.getItem(position));
        startActivity(new Intent(this, CollageComposeOperationActivity.class));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // This is skipped while onPageSelected is checking a radio button (flag 2), so a page
        // swipe does not start a second page change.
        if (pageSyncSource != 2) {
            pageSyncSource = 1;
            // The left button maps to page 0 and any other checked id maps to page 1, with a
            // smooth scroll. If this triggers onPageSelected while the flag is 1, that callback
            // returns early.
            viewPager.setCurrentItem(R.id.collage_compose_left_radio_btn == checkedId ? 0 : 1, true);
            pageSyncSource = 0;
        }
    }

    /**
     * Scroll progress is not used. The empty body only satisfies OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This is skipped while onCheckedChanged is moving the pager (flag 1), so a radio tap is
        // not mirrored back to the radio group.
        if (pageSyncSource != 1) {
            pageSyncSource = 2;
            // Page 0 checks the left button and any other page checks the right one. The check
            // triggers onCheckedChanged, which returns early because the flag is 2.
            radioGroup.check(position == 0 ? R.id.collage_compose_left_radio_btn : R.id.collage_compose_right_radio_btn);
            pageSyncSource = 0;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Grids, adapters and the pager adapter are released, and view fields are set to null, before
     * super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        leftRecyclerView.reset();
        rightRecyclerView.reset();
        leftAdapter.release();
        rightAdapter.release();
        viewPagerAdapter.release();
        backView = null;
        radioGroup = null;
        viewPager = null;
        radioGroup = null;
        leftRecyclerView = null;
        rightRecyclerView = null;
        super.onDestroy();
    }

    /**
     * Adds 35 simple templates of type 1. Each carries a foreground resource in the third
     * constructor argument and null in the fourth. All entries share the same image-path list
     * object from AppDataManager.
     */
    private void addSimpleFrames(List<CollageComposeRootData> simpleFrames) {
        List<String> imagePaths = AppDataManager.getInstance().getImagePaths();
        // Type 1 marks simple templates. addSavedFrames uses the same value to sort cached items
        // into this list.
        int type = 1;
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_2_1, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_2_2, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_2_3, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_2_4, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_2_5, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_3_1, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_3_2, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_3_3, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_3_4, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_3_5, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_4_1, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_4_2, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_4_3, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_4_4, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_4_5, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_5_1, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_5_2, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_5_3, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_5_4, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_5_5, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_6_1, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_6_2, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_6_3, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_6_4, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_6_5, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_7_1, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_7_2, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_7_3, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_7_4, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_7_5, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_8_1, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_8_2, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_8_3, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_8_4, null));
        simpleFrames.add(new CollageComposeRootData(type, imagePaths,  R.mipmap.collage_compose_simple_frame_icon_foreground_8_5, null));
    }

    /**
     * Adds 45 poster templates of type 2. Each has null in the third constructor argument and its
     * foreground resource in the fourth, the reverse of the simple templates. All entries share
     * one image-path list.
     */
    private void addPosterFrames(List<CollageComposeRootData> posterFrames) {
        List<String> imagePaths = AppDataManager.getInstance().getImagePaths();
        // Type 2 marks poster templates. addSavedFrames uses the same value to route cached items
        // into the poster list.
        int type = 2;
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_0));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_1));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_2));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_3));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_4));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_5));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_6));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_7));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_2_8));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_0));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_1));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_2));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_3));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_4));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_5));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_6));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_3_7));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_0));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_1));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_2));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_3));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_4));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_5));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_6));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_4_7));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_5_0));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_5_1));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_5_2));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_5_3));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_5_4));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_6_0));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_6_1));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_6_2));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_6_3));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_6_4));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_7_0));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_7_1));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_7_2));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_7_3));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_7_4));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_8_0));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_8_1));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_8_2));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_8_3));
        posterFrames.add(new CollageComposeRootData( type, imagePaths, null, R.mipmap.collage_compose_poster_frame_icon_foreground_8_4));
    }

    /**
     * 添加已缓存且文件仍存在的模板数据
     */
    private void addSavedFrames(List<CollageComposeRootData> simpleFrames, List<CollageComposeRootData> posterFrames) {
        // Reads every cached template, of both types, from the CollageFrameCache singleton.
        SparseArray<CollageComposeRootData> savedFrames = CollageFrameCache.getInstance().getCollageData();
        // The cached items are split by type into two SparseArrays keyed by item id. Iterating
        // them gives ascending id order, and a later item with a repeated id replaces the earlier
        // one.
        SparseArray<CollageComposeRootData> savedSimpleFrames = new SparseArray<CollageComposeRootData>(),
                                            savedPosterFrames = new SparseArray<CollageComposeRootData>();
        int i, size = savedFrames.size();
        CollageComposeRootData item;
        for (i = 0; i < size; i++) {
            item = savedFrames.valueAt(i);
            // An item is kept only when it is non-null and files exist at both getPath and
            // getVicePath. The else belongs to the inner if, so items of any type other than 1 or
            // 2 are dropped even when their files exist.
            if (item != null && new File(item.getPath()).exists() && new File(item.getVicePath()).exists())
                if (item.getType() == 1) savedSimpleFrames.put(item.getId(), item);
                else if (item.getType() == 2) savedPosterFrames.put(item.getId(), item);
        }
        // Each kept item gets the current image paths through setItem, so a cached template works
        // on the same images as the built-in ones.
        List<String> imagePaths = AppDataManager.getInstance().getImagePaths();
        size = savedSimpleFrames.size();
        // Cached simple templates are appended in ascending id order. For example, ids 7 and 3 are
        // added as 3, then 7.
        for (i = 0; i < size; i++) {
            item = savedSimpleFrames.valueAt(i);
            item.setItem(imagePaths);
            simpleFrames.add(item);
        }
        size = savedPosterFrames.size();
        // Cached poster templates are appended the same way, after the 45 built-in poster entries.
        for (i = 0; i < size; i++) {
            item = savedPosterFrames.valueAt(i);
            item.setItem(imagePaths);
            posterFrames.add(item);
        }
    }

}
