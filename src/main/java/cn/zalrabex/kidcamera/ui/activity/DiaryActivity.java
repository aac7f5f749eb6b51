/*
 * Shows the saved photos as a diary. loadTask lists them off the main thread and groups them by a
 * key cut from each file name, keeping the keys in first-seen order. Days are added one at a time,
 * each as a labelled 5-column grid inside scrollView. After each day, scrollCheckTask measures the
 * content and either adds the next day or waits for onGeneralScrollChanged to report that the
 * bottom was reached. Tapping a photo opens a full-screen ViewPager over all photos, a long press
 * switches every day between normal and delete mode, and in delete mode a border tap deletes the
 * file.
 */
package cn.zalrabex.kidcamera.ui.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.ShareUtils;
import cn.zalrabex.baseframe.frame.UiHandler;
import cn.zalrabex.baseframe.ui.view.GeneralRecyclerView;
import cn.zalrabex.baseframe.ui.view.GeneralScrollView;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.helper.PhotoFiles;
import cn.zalrabex.kidcamera.ui.adapter.DiaryRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.DiaryViewPagerAdapter;
import cn.zalrabex.kidcamera.ui.frame.BaseAppCompatActivity;
import cn.zalrabex.kidcamera.ui.frame.ScrollEnabledGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日记界面类
 */
public class DiaryActivity extends BaseAppCompatActivity implements View.OnClickListener, GeneralRecyclerView.OnItemChildClickListener, GeneralRecyclerView.OnItemClickListener, GeneralRecyclerView.OnItemLongClickListener, GeneralScrollView.OnGeneralScrollChangedListener {
    public static final String TAG = DiaryActivity.class.getName();

    private View backButton;
    /**
     * Visible only while the pager is open.
     */
    private View shareButton;
    /**
     * Holds the day views in dateKeys order; its height is compared with the scroll position to
     * decide when to add a day.
     */
    private LinearLayout contentFrame;
    /**
     * Container that the pager is added to and removed from.
     */
    private RelativeLayout viewPagerFrame;

    /**
     * Every photo in listing order; the pager pages through this list, and deletions remove from
     * it.
     */
    private List<File> files;
    /**
     * Day keys in the order first met in files; index i here is the i-th day shown.
     */
    private List<String> dateKeys;
    /**
     * Photos for each key; a HashMap keeps no order, which is why dateKeys holds the order.
     */
    private Map<String, List<File>> filesByDate;
    /**
     * dayViews, dayAdapters and dayRecyclerViews run parallel to the shown part of dateKeys: the
     * same index is the same day, and deleting a day removes that index from all of them. dayViews
     * being null marks the screen as destroyed.
     */
    private List<View> dayViews;
    private List<DiaryRecyclerViewAdapter> dayAdapters;
    private List<GeneralRecyclerView> dayRecyclerViews;

    /**
     * Non-null only while the full-screen preview is open.
     */
    private ViewPager viewPager;
    private DiaryViewPagerAdapter pagerAdapter;
    private GeneralScrollView scrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary;
    }

    @Override
    protected void loadData() {
        super.loadData();
        backButton = findViewById(R.id.diary_back);
        shareButton = findViewById(R.id.diary_share);
        contentFrame = (LinearLayout) findViewById(R.id.diary_content_frame);
        viewPagerFrame = (RelativeLayout) findViewById(R.id.diary_view_pager_frame);
        scrollView = (GeneralScrollView) findViewById(R.id.diary_content_scroll_view);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        createLists();
        UiHandler.executor.execute(loadTask);
    }

    /**
     * Runs off the main thread. The collections are created before it starts, on the main thread,
     * because groupFilesByDate writes into them and onDestroy reads them. onDestroy sets dayViews
     * to null, which stops the refresh.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // If listing throws, files keeps the empty list from createLists and no days are
                // shown.
                files = PhotoFiles.listPhotos(true);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }


            groupFilesByDate();

            if (dayViews != null) {
                UiHandler.handler.post(refreshTask);
            }
        }
    };

    /**
     * Adds only the first day; later days come through scrollCheckTask and scrolling.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (dayViews != null) {
                // 此处直接动态添加了RecyclerView
                addDayView();
            }
        }
    };

    private void createLists() {
        files = new ArrayList<>();
        dateKeys = new ArrayList<>();
        filesByDate = new HashMap<>();

        dayViews = new ArrayList<>();
        dayAdapters = new ArrayList<>();
        dayRecyclerViews = new ArrayList<>();
    }

    /**
     * Decides whether the screen needs another day; it does nothing after onDestroy, because
     * dayViews is then null.
     */
    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            if (dayViews != null) {
                int contentHeight = contentFrame.getHeight();
                if (dayViews.isEmpty()) {
                    // No day is shown, so the next one, if there is one, is added at once.
                    addDayView();
                } else if (contentHeight <= 0 || dayViews.get(dayViews.size() - 1).getHeight() <= 0) {
                    // Heights are 0 before layout, so the check is retried every 10 ms until both
                    // the content and the newest day have been measured.
                    UiHandler.handler.postDelayed(scrollCheckTask, 10);
                } else {
                    // Content taller than the visible bottom means the screen is filled, e.g.
                    // content 2000 with scrollY 0 and height 1200, so adding waits for scrolling.
                    // Content of 900 in the same view leaves space, so another day is added at
                    // once.
                    if (contentHeight > (scrollView.getScrollY() + scrollView.getHeight())) {
                        // 需要检测滚动事件以便添加新的日期
                        scrollView.setOnGeneralScrollChangedListener(DiaryActivity.this);
                    } else {
                        //继续进行下一步的添加
                        addDayView();
                    }
                }
            }
        }
    };

    /**
     * Adds the next day in dateKeys order, the one at index dayViews.size(); when every day is
     * already shown it does nothing, and the chain of checks ends there.
     */
    private void addDayView() {
        if (dateKeys.size() > dayViews.size()) {
            String key = dateKeys.get(dayViews.size());
            View dayView = View.inflate(this, R.layout.item_diary_recycler_view_frame, null);
            GeneralRecyclerView recyclerView = (GeneralRecyclerView) dayView.findViewById(R.id.diary_content_frame_item_recycle_view);
            TextView dateTextView = (TextView) dayView.findViewById(R.id.diary_content_frame_item_date_tv);
            dateTextView.setText(key);

            ScrollEnabledGridLayoutManager layoutManager = new ScrollEnabledGridLayoutManager(this, 5);
            layoutManager.setScrollEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            DiaryRecyclerViewAdapter adapter = new DiaryRecyclerViewAdapter(this,filesByDate.get(key));
            // A new day copies the first day's mode, so all days share one mode.
            if (dayAdapters.size() > 0) {
                adapter.setSelectionMode(dayAdapters.get(0).getSelectionMode());
                // A day added in delete mode takes border taps like the days already shown.
                if (adapter.getSelectionMode() != 0) {
                    recyclerView.setChildClickListener(this, R.id.diary_recycler_view_item_border);
                }
            }
            recyclerView.setAdapter(adapter);
            //添加事件
            recyclerView.setOnItemLongClickListener(this);
            recyclerView.setOnItemClickListener(this);

            contentFrame.addView(dayView);
            // All three lists grow together, so each day keeps the same index in every list.
            dayRecyclerViews.add(recyclerView);
            dayAdapters.add(adapter);
            dayViews.add(dayView);
            // The delay lets the new day be laid out before scrollCheckTask measures it.
            UiHandler.handler.postDelayed(scrollCheckTask, 10);
        }
    }

    /**
     * Adds one day when the bottom is reached, e.g. content 2000 with scrollY 800 and height 1200
     * gives 2000 <= 2000. The listener is removed first so further scroll events add no more days
     * until scrollCheckTask checks again and registers it again.
     */
    @Override
    public void onGeneralScrollChanged(GeneralScrollView who, int x, int y, int oldX, int oldY) {
        //每次滚动都会被执行
        int contentHeight = contentFrame.getHeight();
        // A height of 0 means the content has not been laid out yet.
        if (contentHeight == 0) {
            return;
        }
        if (contentHeight <= (scrollView.getScrollY() + scrollView.getHeight())) {
            scrollView.setOnGeneralScrollChangedListener(null);// 移除滚动事件
            addDayView();
        }
    }

    /**
     * Runs on the loading thread. The key is the second '_'-separated part of the file name, e.g.
     * "x_k_y" gives "k", so every name needs at least one '_'. Files keep their listing order
     * within a day, and a key enters dateKeys with its first file only.
     */
    private void groupFilesByDate() {
        for (File file : files) {
            String key = file.getName().split("_")[1];
            List<File> dayList = filesByDate.get(key);
            if (dayList == null) {
                dayList = new ArrayList<File>();
                filesByDate.put(key, dayList);
                dateKeys.add(key);
            }
            dayList.add(file);
        }
    }

    /**
     * A tap while the pager is open only closes it; otherwise the pager opens on the tapped photo.
     * The day's index in dayRecyclerViews is its index in dateKeys, and the photo is found in the
     * full files list: files [a,b,c,d], day [c,d] and position 1 give d at pager index 3.
     */
    @Override
    public void onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (parent instanceof GeneralRecyclerView) {
            if (!closeViewPager()) {
                viewPager = new ViewPager(this);
                viewPager.setBackgroundColor(Color.BLACK);
                viewPagerFrame.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pagerAdapter = new DiaryViewPagerAdapter(this,files);
                viewPager.setAdapter(pagerAdapter);
                int index = dayRecyclerViews.indexOf(parent);
                String dateKey = dateKeys.get(index);
                List<File> list = filesByDate.get(dateKey);
                int posIndex = files.indexOf(list.get(position));
                viewPager.setCurrentItem(posIndex);
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Flips every day from mode 0 to 1, or from any other value to 0, taking the first day's mode
     * as the current one. In mode 0 the border listener is removed; otherwise border taps go to
     * onItemChildClick.
     */
    @Override
    public void onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder holder, int position, float x, float y) {
        //长点击
        int selectionMode = dayAdapters.get(0).getSelectionMode() == 0?1:0;
        for (int i = 0; i < dayAdapters.size(); i++) {
            dayAdapters.get(i).updateSelectionMode(selectionMode);
            dayRecyclerViews.get(i).setChildClickListener(selectionMode == 0 ? null:this , selectionMode == 0? null: R.id.diary_recycler_view_item_border);
        }
    }

    /**
     * Deletes the file on disk first; the lists change only if that worked, and a failed delete is
     * only logged.
     */
    @Override
    public void onItemChildClick(RecyclerView parent, RecyclerView.ViewHolder holder, View view, int position, float x, float y) {
        if (parent instanceof GeneralRecyclerView) {
            int index = dayRecyclerViews.indexOf(parent);
            String key = dateKeys.get(index);
            List<File> list = filesByDate.get(key);
            if (list.get(position).delete()) {
                // The day still has other photos, so only this one leaves the day list and files,
                // and that day's adapter gets the shortened list.
                if (list.size() > 1) {
                    File file = list.remove(position);
                    files.remove(file);
                    dayAdapters.get(index).replaceFilesAndRemoveAt(list,position);
                } else {
                    // The last file of a day is gone, so the whole day is removed at the same
                    // index from all four lists, and its file from files, which the pager shows.
                    files.remove(list.get(position));
                    dayRecyclerViews.get(index).reset();
                    dayAdapters.get(index).release();
                    View frameView = dayViews.remove(index);
                    contentFrame.removeView(frameView);
                    dateKeys.remove(index);
                    filesByDate.remove(key);
                    dayAdapters.remove(index);
                    dayRecyclerViews.remove(index);
                    // With a day gone, the content may end above the visible bottom, so the next
                    // check may add another day.
                    UiHandler.handler.post(scrollCheckTask);
                }
            } else {
                Logger.debug(TAG, "删除失败");
            }
        }
    }

    /**
     * Back acts like the back key. Share works only while the pager is open and shares the file at
     * the pager's current index after a bounds check; a refused share is logged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diary_back:
                exitPreview();
                break;
            case R.id.diary_share:
                if (viewPager != null) {
                    int index = viewPager.getCurrentItem();
                    if (files != null && index >= 0 && index < files.size()) {
                        File file = files.get(index);
                        if (file != null) {
                            if (ShareUtils.shareImage(this, file.getPath(), null)) {
                                return;
                            }
                        }
                        Logger.debug(TAG, "分享失败");
                    }
                }
                break;
        }
    }

    /**
     * Closes the pager, releases each day's adapter and resets its view, then sets dayViews to
     * null so any pending refreshTask or scrollCheckTask does nothing.
     */
    @Override
    protected void onDestroy() {
        closeViewPager();
        for (int i = 0; i < dayAdapters.size(); i ++) {
            dayRecyclerViews.get(i).reset();
            dayAdapters.get(i).release();
        }
        dayRecyclerViews.clear();
        dayAdapters.clear();
        dayViews = null;
        super.onDestroy();
    }

    /**
     * The back key is always consumed here: it closes the pager if one is open and otherwise
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPreview();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitPreview() {
        if (!closeViewPager()) {
            finish();
        }
    }

    /**
     * Returns true when a pager was open and has now been released and removed, and false when
     * there was none; onItemClick and exitPreview use this result to choose between closing and
     * their other action.
     */
    private boolean closeViewPager() {
        if (viewPager != null) {
            pagerAdapter.release();
            viewPagerFrame.removeView(viewPager);
            viewPager = null;
            pagerAdapter = null;
            shareButton.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
