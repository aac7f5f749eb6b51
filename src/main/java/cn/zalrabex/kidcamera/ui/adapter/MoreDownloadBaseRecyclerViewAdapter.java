/*
 * Backs a grid of downloadable resources with a selectable list that has two modes. The
 * constructor's loadData call reads the source items into dataMap and builds a parallel progress
 * array with one slot per item, set from whether that item's file is already on disk. The UI
 * selects rows and then calls queueSelected to mark the missing ones. The DownloadTask for a
 * queued row is created and started in bindProgress the next time that row binds in mode 0, and
 * the DownloadListener callbacks write into progress and refresh the row. In mode 1 only
 * downloaded items are listed, through visiblePositions, and deleteSelected removes their files.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.ToastUtils;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.server.DownloadTask;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses change the item source by overriding getSourceData, or replace loadData, the state
 * checks, deleteFile and the binding hooks.
 */
public class MoreDownloadBaseRecyclerViewAdapter extends RecyclerView.Adapter implements DownloadTask.DownloadListener {

    private static final String TAG = MoreDownloadBaseRecyclerViewAdapter.class.getName();

    protected Context context;
    private LayoutInflater inflater;

    // 0: all items, 1: only downloaded items
    protected int mode = 0;

    /**
     * Items keyed by id. A row's data is looked up with valueAt(index), so positions refer to the
     * index order of this array, not to ids.
     */
    protected SparseArray<BaseRootData> dataMap;
    /**
     * Running tasks keyed by item index. A batch counts as finished when this becomes empty.
     */
    protected SparseArray<DownloadTask> downloadTasks;
    // null: not downloaded, 0..99: downloading, 100: downloaded
    protected Integer[] progress;
    /**
     * Adapter positions of selected rows, numbered the way the current mode numbers them.
     */
    private List<Integer> selectedPositions;
    /**
     * Item indexes waiting for their row to bind, so that bindProgress can start the download.
     */
    protected List<Integer> queuedPositions;
    /**
     * Item indexes of downloaded items, rebuilt by setMode(1). Position p in mode 1 shows item
     * visiblePositions.get(p).
     */
    private List<Integer> visiblePositions;

    /**
     * Errors since the last batch summary; it is reset once they are reported.
     */
    protected int failCount = 0;

    public MoreDownloadBaseRecyclerViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dataMap = new SparseArray<>();
        downloadTasks = new SparseArray<>();
        selectedPositions = new ArrayList<>();
        queuedPositions = new ArrayList<>();
        visiblePositions = new ArrayList<>();
        // Runs inside the constructor, so an override runs before any subclass field initializer
        // or constructor body.
        loadData();
    }

    protected void loadData() {
        List<Integer> progressList = new ArrayList<>();
        SparseArray<? extends BaseRootData> source = getSourceData();
        for (int index = 0, len = source.size(); index < len; index++) {
            BaseRootData data = source.valueAt(index);
            if (data != null) {
                // Only non-null items get a slot, which keeps progress in step with the items
                // added.
                progressList.add(new File(data.getPath()).exists() ? 100 : null);
                dataMap.put(data.getId(), data);
            }
        }
        progress = progressList.toArray(new Integer[progressList.size()]);
    }

    protected SparseArray<? extends BaseRootData> getSourceData() {
        return CollageFrameCache.getInstance().getFrameData();
    }

    public void toggleSelect(int position) {
        if (selectedPositions.contains(position)) {
            // The cast picks remove(Object); remove(int) would remove by list index instead.
            selectedPositions.remove((Integer) position);
        } else {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
    }

    public void selectAll() {
        selectedPositions.clear();
        // Selects positions 0 to count-1 in the current mode's numbering. For example, three
        // visible items in mode 1 give [0, 1, 2].
        int count = mode != 1 ? dataMap.size() : visiblePositions.size();
        for (int i = 0; i < count; i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
        selectedPositions.clear();
        // visiblePositions is rebuilt only when entering mode 1, and mode 0 ignores it.
        if (this.mode == 1) {
            visiblePositions.clear();
            for (int i = 0; i < progress.length; i++) {
                if (isDownloaded(i)) {
                    visiblePositions.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    protected boolean isDownloaded(int position) {
        // The null check must come first, because comparing a null Integer with 100 unboxes it and
        // throws.
        return progress[position] != null && progress[position] == 100;
    }

    protected boolean isUnavailable(int position) {
        return progress[position] == null;
    }

    public boolean isAllSelected() {
        // Compares only counts, so it relies on selectedPositions holding no duplicates.
        return mode == 1 ? selectedPositions.size() == visiblePositions.size() : selectedPositions.size() == dataMap.size();
    }

    public int queueSelected() {
        int count = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            int position = selectedPositions.get(i);
            // Skips rows that are already queued or whose progress is non-null. For example, three
            // selected rows with one downloaded and one already queued return 1.
            if (!queuedPositions.contains(position) && isUnavailable(position)) {
                queuedPositions.add(position);
                // Rebinding the row is what starts its download, via bindProgress.
                notifyItemChanged(position);
                count++;
            }
        }
        return count;
    }

    public int deleteSelected() {
        int count = 0;
        int len = selectedPositions.size();
        if (len > 1) {
            // Sorting lets the backward walk go from the highest position down.
            Collections.sort(selectedPositions);
        }
        // Walk backwards so removals don't shift the remaining positions
        for (int index = len - 1; index >= 0; index--) {
            int position = selectedPositions.get(index);
            // Selected positions are read as mode-1 rows and mapped to item indexes.
            int dataPos = visiblePositions.get(position);
            if (deleteFile(dataMap.valueAt(dataPos), dataPos)) {
                selectedPositions.remove(index);
                visiblePositions.remove(position);
                // Selected rows below it, whose files stayed, move up one position.
                for (int j = index; j < selectedPositions.size(); j++) {
                    selectedPositions.set(j, selectedPositions.get(j) - 1);
                }
                notifyItemRemoved(position);
                count++;
            }
        }
        return count;
    }

    protected boolean deleteFile(BaseRootData data, int position) {
        boolean delete = true;
        File origFile = new File(data.getPath());
        // A file that is already missing counts as deleted. In both cases the slot goes back to
        // null, so the item can be queued again.
        if (!origFile.exists() || (origFile.exists() && origFile.delete())) {
            progress[position] = null;
        } else {
            delete = false;
        }
        return delete;
    }

    @Override
    public int getItemCount() {
        return mode == 1 ? visiblePositions.size() : dataMap.size();
    }

    /**
     * Must not run after release, because release nulls inflater.
     */
    public Holder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getItemLayoutId(), parent, false);
        return new Holder(view);
    }

    protected int getItemLayoutId() {
        return R.layout.item_more_download_base_recycler_view;
    }

    protected void bindProgress(int position, BaseRootData data, ProgressBar progressBar) {
        DownloadTask task = null;
        // Setting the slot to 0 before the task starts makes isUnavailable false, so a later bind
        // will not create a second task for the same row.
        if (queuedPositions.contains(position) && isUnavailable(position)) {
            queuedPositions.remove((Integer) position);
            progress[position] = 0;
            task = new DownloadTask(position, data.getUrl(), data.getPath(), this);
            downloadTasks.append(position, task);
        }
        // The bar shows only for values 0 to 99; a task created in this bind shows at 0.
        if (progress[position] == null || progress[position] == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress[position]);
        }
        // The task starts only after the bar has been set up for this bind.
        if (task != null) {
            task.start();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((Holder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(Holder holder, int position) {
        if (mode == 0 || mode == 1) {
            // In mode 0 the position is the item index; in mode 1 it is mapped through
            // visiblePositions.
            int dataPos = mode == 0 ? position : visiblePositions.get(position);
            BaseRootData data = dataMap.valueAt(dataPos);
            ImageProvider.getInstance().displayImage(holder.thumbnail, data.getPreviewUrl());
            // The downloaded mark is shown only in mode 0, because mode 1 lists only downloaded
            // items.
            holder.downloadedIcon.setVisibility(mode == 0 && isDownloaded(position) ? View.VISIBLE : View.GONE);
            holder.border.setVisibility(selectedPositions.contains(position) ? View.VISIBLE : View.GONE);
            if (mode == 1) {
                holder.progressBar.setVisibility(View.GONE);
            }
            // Subclass hook that runs before progress binding; the base version does nothing.
            bindExtra(data, holder, position);
            if (mode == 0) {
                // Only mode 0 starts queued downloads, so rows queued while in mode 1 wait.
                bindProgress(position, data, holder.progressBar);
            }
        }
    }

    protected void bindExtra(BaseRootData data, Holder holder, int position) {
    }

    @Override
    public void onProgress(DownloadTask task, long total, long current, boolean isDownloading) {
        // After release, every callback returns here and leaves all state untouched.
        if (context == null) {
            return;
        }
        // Example: 50 of 200 bytes gives 25. Reaching the total gives 99, which leaves 100 for
        // onComplete to set.
        this.progress[task.getIndex()] = current != total ? (int) (100 * current / total) : 99;
        // Row refreshes are skipped in mode 1 because task indexes are item indexes, not mode-1
        // positions.
        if (mode == 0) {
            notifyItemChanged(task.getIndex());
        }
    }

    @Override
    public void onComplete(DownloadTask task, File file) {
        if (context == null) {
            return;
        }
        downloadTasks.remove(task.getIndex());
        progress[task.getIndex()] = 100;
        if (mode == 0) {
            notifyItemChanged(task.getIndex());
            // When the last running task ends, a toast reports any failures counted since the last
            // summary.
            if (downloadTasks.size() <= 0) {
                if (failCount > 0) {
                    Logger.log(TAG, failCount + "项资源下载失败");
                    ToastUtils.show(context, context.getString(R.string.more_download_task_fail));
                } else {
                    Logger.log(TAG, "全部下载完成");
                }
                failCount = 0;
            }
        }
        task.release();
    }

    @Override
    public void onError(DownloadTask task, Throwable throwable, boolean isOnCallback) {
        if (context == null) {
            return;
        }
        downloadTasks.remove(task.getIndex());
        // Null makes the item unavailable again, so it can be requeued.
        progress[task.getIndex()] = null;
        failCount++;
        if (mode == 0) {
            notifyItemChanged(task.getIndex());
            if (downloadTasks.size() <= 0) {
                Logger.log(TAG, failCount + "项资源下载失败");
                ToastUtils.show(context, context.getString(R.string.more_download_task_fail));
                failCount = 0;
            }
        }
        task.release();
    }

    public void release() {
        inflater = null;
        context = null;
        // Releases every running task. Any later callback returns early because context is now
        // null.
        for (int i = 0, len = downloadTasks.size(); i < len; i++) {
            downloadTasks.valueAt(i).release();
        }
        downloadTasks.clear();
    }

    /**
     * Looks up the row's views by id once for each created row.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View downloadedIcon;
        public ProgressBar progressBar;
        public View border;
        public TextView downloadedText;

        public Holder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.more_download_base_recycler_view_item_iv);
            downloadedIcon = itemView.findViewById(R.id.more_download_base_recycler_view_item_downloaded_iv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.more_download_base_recycler_view_item_progress);
            border = itemView.findViewById(R.id.more_download_base_recycler_view_item_border);
            downloadedText = (TextView) itemView.findViewById(R.id.more_download_base_recycler_view_item_downloaded_tv);
        }
    }
}
