/*
 * Variant of the download grid that only swaps the adapter, returning a
 * MoreDownloadPosterRecyclerViewAdapter from createAdapter; all other behaviour comes from
 * MoreDownloadBaseActivity.
 */
package cn.zalrabex.kidcamera.ui.activity;

import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadBaseRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadPosterRecyclerViewAdapter;

public class MoreDownloadPosterActivity extends MoreDownloadBaseActivity {
    @Override
    protected MoreDownloadBaseRecyclerViewAdapter createAdapter() {
        return new MoreDownloadPosterRecyclerViewAdapter(this);
    }
}
