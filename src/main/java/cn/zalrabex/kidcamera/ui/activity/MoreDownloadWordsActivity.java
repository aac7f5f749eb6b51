/*
 * Variant of the download grid that only swaps the adapter, returning a
 * MoreDownloadWordsRecyclerViewAdapter from createAdapter; all other behaviour comes from
 * MoreDownloadBaseActivity.
 */
package cn.zalrabex.kidcamera.ui.activity;

import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadBaseRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadWordsRecyclerViewAdapter;

public class MoreDownloadWordsActivity extends MoreDownloadBaseActivity {
    @Override
    protected MoreDownloadBaseRecyclerViewAdapter createAdapter() {
        return new MoreDownloadWordsRecyclerViewAdapter(this);
    }
}
