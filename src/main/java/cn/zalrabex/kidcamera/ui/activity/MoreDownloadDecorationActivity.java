/*
 * Variant of the download grid that only replaces the adapter, returning a
 * MoreDownloadDecorationRecyclerViewAdapter from createAdapter; buttons, modes and selection come
 * unchanged from MoreDownloadBaseActivity.
 */
package cn.zalrabex.kidcamera.ui.activity;

import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadBaseRecyclerViewAdapter;
import cn.zalrabex.kidcamera.ui.adapter.MoreDownloadDecorationRecyclerViewAdapter;

public class MoreDownloadDecorationActivity extends MoreDownloadBaseActivity {
    @Override
    protected MoreDownloadBaseRecyclerViewAdapter createAdapter() {
        return new MoreDownloadDecorationRecyclerViewAdapter(this);
    }
}
