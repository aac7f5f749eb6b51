/*
 * Lets the user pick up to maxChoice photos from the list given by PhotoFiles.listPhotos and sends
 * them on. One photo goes straight to PhotoEditActivity through PhotoSessionStore; two or more go
 * as paths through AppDataManager to CollageComposeActivity. loadFilesTask loads the list on
 * UiHandler.executor, and refreshTask shows it through UiHandler.handler. Selections are kept as
 * indices into files, in the order they were picked. Every change is pushed to the grid adapter,
 * the preview strip adapter and the count label together.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.ToastUtils;
import cn.zalrabex.baseframe.frame.UiHandler;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.helper.PhotoFiles;
import cn.zalrabex.kidcamera.data.AppDataManager;
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.ui.adapter.CollageSelectOperationBoxRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.CollageSelectPreviewRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼贴照片选择类
 */
public class CollageSelectActivity extends BaseAppCompatActivity implements View.OnClickListener, GeneralRecyclerView.OnItemChildClickListener, GeneralRecyclerView.OnItemClickListener, GeneralRecyclerView.OnScrollStateChangedListener {
    public static final String TAG = CollageSelectActivity.class.getName();

    //数据
    private List<File> files;

    //最大拼图照片数
    private int maxChoice = 8;
    //用于存储选择的照片下标列表
    private List<Integer> selectedPositions;

    //返回按钮
    private View backButton;
    //下一步按钮
    private View nextButton;
    //界面标示
    private TextView selectedCountView;
    private TextView maxCountView;
    /**
     * Animated until showPhotoLists hides it.
     */
    private ImageView loadingView;
    //功能区域
    private GeneralRecyclerView operationBoxView;
    //功能区域的适配器
    private CollageSelectOperationBoxRecyclerViewAdapter operationAdapter;
    //图片预览区
    private GeneralRecyclerView previewView;
    //图片预览区适配器
    private CollageSelectPreviewRecyclerViewAdapter previewAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage_select;
    }

    /**
     * Only finds the views and starts the loading animation; the photo list is loaded from
     * initEvents.
     */
    @Override
    protected void loadData() {
        super.loadData();
        backButton = findViewById(R.id.collage_select_back);
        nextButton = findViewById(R.id.collage_select_next);

        operationBoxView = (GeneralRecyclerView) findViewById(R.id.collage_select_operation_box_recycle_view);
        previewView = (GeneralRecyclerView) findViewById(R.id.collage_select_preview_recycle_view);

        selectedCountView = (TextView) findViewById(R.id.collage_select_selected_count_tv);
        maxCountView = (TextView) findViewById(R.id.collage_select_max_count_tv);
        loadingView = (ImageView) findViewById(R.id.collage_select_loading);
        ImageProvider.getInstance().startLoadingAnimation(loadingView);
    }

    /**
     * Creates files and selectedPositions before loading starts, so the handlers never see them
     * null, and files stays empty if listing fails.
     */
    @Override
    protected void initEvents() {
        super.initEvents();
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        maxCountView.setText(String.valueOf(maxChoice));
        selectedCountView.setText("0");

        files = new ArrayList<>();
        selectedPositions = new ArrayList<>();

        UiHandler.executor.execute(loadFilesTask);
    }

    /**
     * If listing throws, files keeps the empty list from initEvents and an empty grid is shown.
     * The post is skipped once onDestroy has nulled operationBoxView.
     */
    private Runnable loadFilesTask = new Runnable() {
        @Override
        public void run() {
            try {
                files = PhotoFiles.listPhotos(true);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            if (operationBoxView != null){
                UiHandler.handler.post(refreshTask);
            }
        }
    };

    /**
     * Checks again when the post runs, since onDestroy may have run after the post was made.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (operationBoxView != null){
                showPhotoLists();
            }
        }
    };

    private void showPhotoLists() {
        loadingView.setVisibility(View.GONE);
        // Grid of 5 columns for picking; item taps toggle the selection, and scroll-state changes
        // show or hide the selection boxes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        operationBoxView.setLayoutManager(gridLayoutManager);
        operationAdapter = new CollageSelectOperationBoxRecyclerViewAdapter(this, files);
        operationBoxView.setAdapter(operationAdapter);
        operationBoxView.setOnItemClickListener(this);
        operationBoxView.setOnScrollStateChangedListener(this);

        // One-row grid laid out horizontally, giving a sideways strip; only taps on an item's
        // close button reach this activity, through onItemChildClick.
        GridLayoutManager horizontalGridLayoutManager = new GridLayoutManager(this, 1);
        horizontalGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewView.setLayoutManager(horizontalGridLayoutManager);
        previewAdapter = new CollageSelectPreviewRecyclerViewAdapter(this,files);
        previewView.setAdapter(previewAdapter);
        previewView.setChildClickListener(this , R.id.collage_select_preview_item_close);
    }

    /**
     * Inserting at index 0 shifts every existing photo down one place, so the stored positions
     * would point at the wrong files. The selection is therefore cleared, both adapters and the
     * count are reset, and the grid scrolls to the new photo at the top.
     */
    public void addNewFile(File file) {
        Logger.debug(TAG , "------->>> updateAddNewFile aFile = " + file);
        selectedPositions.clear();
        files.add(0 , file);
        operationAdapter.setSelectedIndices(selectedPositions);
        previewAdapter.setIndices(selectedPositions);
        selectedCountView.setText("0");
        operationBoxView.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collage_select_back:
                finish();
                break;
            case R.id.collage_select_next:
                // Does nothing when nothing is selected.
                if (selectedPositions.size() > 0) {
                    if (selectedPositions.size() == 1) {
                        //进入下一个图片编辑界面
                        Bitmap bitmap = ImageProvider.getInstance().decodeFile(files.get(selectedPositions.get(0)).getPath(), ScreenInfo.getInstance().getScreenWidth(), ScreenInfo.getInstance().getScreenHeight());
                        PhotoSessionStore.getInstance().setPhoto(bitmap);
                        Intent intent = new Intent(CollageSelectActivity.this, PhotoEditActivity.class);
                        startActivity(intent);
                    } else {
                        //进入拼贴合成界面
                        List<String> paths = new ArrayList<>();
                        // Paths follow the order of selection, so the photo picked first comes
                        // first.
                        for (int position : selectedPositions) {
                            paths.add(files.get(position).getPath());
                        }
                        AppDataManager.getInstance().setImagePaths(paths);
                        Intent intent = new Intent(CollageSelectActivity.this, CollageComposeActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Returns true when the selection changed: a position already picked is removed, and a new one
     * is added only while fewer than maxChoice are picked. false means the limit was reached, e.g.
     * a ninth pick with maxChoice 8.
     */
    public boolean toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            // Integer.valueOf makes this call remove(Object), which takes out the value;
            // remove(int) would take out the element at that index instead.
            selectedPositions.remove(Integer.valueOf(position));
            return true;
        } else if (selectedPositions.size() < maxChoice) {
            selectedPositions.add(position);
            return true;
        }
        return false;
    }

    /**
     * Selection boxes are hidden while the grid is settling after a fling and shown in every other
     * state.
     */
    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        if (operationBoxView == view) {
            operationAdapter.setBoxVisible(newState != RecyclerView.SCROLL_STATE_SETTLING);
        }
    }

    /**
     * Grid taps only. After a change, both adapters get the new selection, and with two or more
     * picks the preview strip scrolls to the newest one at its end. A refused pick shows the
     * maximum-choice toast instead.
     */
    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (parent == operationBoxView) {
            if (toggleSelection(position)) {
                operationAdapter.setSelectedIndices(selectedPositions);
                previewAdapter.setIndices(selectedPositions);
                //数量显示
                selectedCountView.setText(String.valueOf(selectedPositions.size()));
                if (selectedPositions.size() > 1) {
                    previewView.getLayoutManager().scrollToPosition(selectedPositions.size()-1);
                }
            } else {
                ToastUtils.show(this, getString(R.string.collage_select_maximum_choice_prompt));
            }
        }
    }

    /**
     * remove(int) here removes by index, so position is taken as the place in selectedPositions,
     * not as a position in files.
     */
    @Override
    public void onItemChildClick(RecyclerView parent, RecyclerView.ViewHolder holder, View view, int position, float x, float y) {
        if (parent == previewView) {
            selectedPositions.remove(position);
            operationAdapter.setSelectedIndices(selectedPositions);
            previewAdapter.setIndices(selectedPositions);
            selectedCountView.setText(String.valueOf(selectedPositions.size()));
        }
    }

    /**
     * Releases both adapters if they exist and resets both lists' views. It then drops the view
     * references; once operationBoxView is null, loadFilesTask and refreshTask show nothing.
     */
    @Override
    protected void onDestroy() {
        if (operationAdapter != null) {
            operationAdapter.release();
        }
        if (previewAdapter != null){
            previewAdapter.release();
        }
        operationBoxView.reset();
        previewView.reset();
        backButton = null;
        nextButton = null;
        selectedCountView = null;
        maxCountView = null;
        backButton = null;
        operationBoxView = null;
        previewView = null;
        loadingView = null;
        super.onDestroy();
    }
}
