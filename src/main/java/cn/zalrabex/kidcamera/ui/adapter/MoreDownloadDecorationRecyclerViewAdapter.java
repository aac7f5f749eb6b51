/*
 * Lists decoration resources in the shared download grid by overriding only getSourceData.
 * Selecting, queuing, downloading and deleting work as in the base adapter.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.util.SparseArray;

import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

public class MoreDownloadDecorationRecyclerViewAdapter extends MoreDownloadBaseRecyclerViewAdapter {

    public MoreDownloadDecorationRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected SparseArray<? extends BaseRootData> getSourceData() {
        return CollageFrameCache.getInstance().getDecorationData();
    }
}
