package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.util.SparseArray;

import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

/**
 * The base adapter fed with words data; nothing else is overridden.
 */
public class MoreDownloadWordsRecyclerViewAdapter extends MoreDownloadBaseRecyclerViewAdapter {

    public MoreDownloadWordsRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected SparseArray<? extends BaseRootData> getSourceData() {
        return CollageFrameCache.getInstance().getWordsData();
    }

}
