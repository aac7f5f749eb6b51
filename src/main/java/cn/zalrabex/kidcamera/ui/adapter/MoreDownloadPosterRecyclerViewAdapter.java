/*
 * Lists collage items whose content comes as two files, a main file and a vice file, which are
 * downloaded and tracked separately. loadData builds two parallel arrays, progress and
 * viceProgress, and the state checks combine them: an item is downloaded only when both are at 100
 * and unavailable when either is null. bindProgress starts a task only for each missing half and
 * marks the vice task with an extra. The listener callbacks use that extra to pick which array and
 * which task map to update. A batch summary is shown only when both task maps are empty.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

import cn.zalrabex.baseframe.util.Logger;
import cn.zalrabex.baseframe.util.ToastUtils;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.server.DownloadTask;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreDownloadPosterRecyclerViewAdapter extends MoreDownloadBaseRecyclerViewAdapter {

    private static final String TAG = MoreDownloadPosterRecyclerViewAdapter.class.getName();

    /**
     * Running vice-file tasks keyed by item index, kept apart from downloadTasks.
     */
    protected SparseArray<DownloadTask> viceTasks;
    protected Integer[] viceProgress;

    public MoreDownloadPosterRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected void loadData() {
        // Created here rather than in the constructor, because the base constructor calls loadData
        // before this class's constructor body runs.
        viceTasks = new SparseArray<>();
        SparseArray<CollageComposeRootData> source = CollageFrameCache.getInstance().getCollageData();
        List<Integer> mainProgressList = new ArrayList<>();
        List<Integer> viceProgressList = new ArrayList<>();
        for (int index = 0, len = source.size(); index < len; index++) {
            CollageComposeRootData data = source.valueAt(index);
            if (data != null) {
                // Both arrays get a slot for every non-null item, so their indexes line up.
                mainProgressList.add(new File(data.getPath()).exists() ? 100 : null);
                viceProgressList.add(new File(data.getVicePath()).exists() ? 100 : null);
                dataMap.put(data.getId(), data);
            }
        }
        progress = mainProgressList.toArray(new Integer[mainProgressList.size()]);
        viceProgress = viceProgressList.toArray(new Integer[viceProgressList.size()]);
    }

    @Override
    protected boolean isDownloaded(int position) {
        // Both halves must be at 100. For example, main at 100 with vice null is not downloaded.
        return super.isDownloaded(position) && viceProgress[position] != null && viceProgress[position] == 100;
    }

    @Override
    protected boolean isUnavailable(int position) {
        // A missing half makes the item eligible for queuing even when the other half is present.
        return super.isUnavailable(position) || viceProgress[position] == null;
    }

    @Override
    protected boolean deleteFile(BaseRootData data, int position) {
        if (data instanceof CollageComposeRootData) {
            File origFile = new File(data.getPath());
            File viceFile = new File(((CollageComposeRootData) data).getVicePath());
            int count = 0;
            // Each half is deleted on its own, and a missing file counts as deleted.
            if (!origFile.exists() || (origFile.exists() && origFile.delete())) {
                count++;
                progress[position] = null;
            }
            if (!viceFile.exists() || (viceFile.exists() && viceFile.delete())) {
                count++;
                viceProgress[position] = null;
            }
            // Reports success when at least one half is gone. For example, if main is deleted but
            // the vice delete fails, it still returns true.
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindExtra(BaseRootData data, MoreDownloadBaseRecyclerViewAdapter.Holder holder, int position) {
        if (data instanceof CollageComposeRootData) {
            holder.downloadedText.setVisibility(View.VISIBLE);
            // The label is chosen from the item's type: 1 gives one string and any other value
            // gives the other.
            holder.downloadedText.setText(context.getText(((CollageComposeRootData) data).getType() == 1 ? R.string.generic_simple : R.string.generic_poster));
        }
    }

    @Override
    protected void bindProgress(int position, BaseRootData data, ProgressBar progressBar) {
        DownloadTask mainTask = null;
        DownloadTask viceTask = null;
        if (data instanceof CollageComposeRootData) {
            if (queuedPositions.contains(position) && isUnavailable(position)) {
                queuedPositions.remove((Integer) position);
                // Only missing halves get a task, and a present half keeps its 100.
                if (progress[position] == null) {
                    progress[position] = 0;
                    mainTask = new DownloadTask(position, data.getUrl(), data.getPath(), this);
                    downloadTasks.append(position, mainTask);
                }
                if (viceProgress[position] == null) {
                    viceProgress[position] = 0;
                    // The extra marks this task as the vice file download
                    viceTask = new DownloadTask(position, ((CollageComposeRootData) data).getViceUrl(), ((CollageComposeRootData) data).getVicePath(), this, "Vice");
                    viceTasks.append(position, viceTask);
                }
            }
            // The bar hides while either half is null or both are done. Otherwise it shows the
            // average; for example, main 100 and vice 40 show 70.
            if (progress[position] == null || viceProgress[position] == null || (progress[position] == 100 && viceProgress[position] == 100)) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((progress[position] + viceProgress[position]) / 2);
            }
            if (mainTask != null) {
                mainTask.start();
            }
            if (viceTask != null) {
                viceTask.start();
            }
        }
    }

    @Override
    public void onProgress(DownloadTask task, long total, long current, boolean isDownloading) {
        if (context == null) {
            return;
        }
        // A non-empty extras array marks the vice task.
        if (task.getExtras() != null && task.getExtras().length != 0) {
            viceProgress[task.getIndex()] = current != total ? (int) (100 * current / total) : 99;
        } else {
            this.progress[task.getIndex()] = current != total ? (int) (100 * current / total) : 99;
        }
        if (mode == 0) {
            notifyItemChanged(task.getIndex());
        }
    }

    @Override
    public void onComplete(DownloadTask task, File file) {
        if (context == null) {
            return;
        }
        if (task.getExtras() != null && task.getExtras().length != 0) {
            viceTasks.remove(task.getIndex());
            viceProgress[task.getIndex()] = 100;
        } else {
            downloadTasks.remove(task.getIndex());
            progress[task.getIndex()] = 100;
        }
        if (mode == 0) {
            notifyItemChanged(task.getIndex());
            // The summary waits until neither map has a running task.
            if (downloadTasks.size() <= 0 && viceTasks.size() <= 0) {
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
        if (task.getExtras() != null && task.getExtras().length != 0) {
            viceTasks.remove(task.getIndex());
            viceProgress[task.getIndex()] = null;
            // Counts a failed item once. If both halves fail, the first error sees the other half
            // still non-null and counts it; the second sees it already null and does not.
            if (progress[task.getIndex()] != null) {
                failCount++;
            }
        } else {
            downloadTasks.remove(task.getIndex());
            progress[task.getIndex()] = null;
            if (viceProgress[task.getIndex()] != null) {
                failCount++;
            }
        }
        if (mode == 0) {
            notifyItemChanged(task.getIndex());
            if (downloadTasks.size() <= 0 && viceTasks.size() <= 0) {
                Logger.log(TAG, failCount + "项资源下载失败");
                ToastUtils.show(context, context.getString(R.string.more_download_task_fail));
                failCount = 0;
            }
        }
        task.release();
    }
}
