/*
 * Lists sound resources in the shared download grid and labels each row with a name chosen by a
 * language code. getSourceData supplies the items, and bindExtra fills the row's text view through
 * getLocalizedName.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import cn.zalrabex.baseframe.util.LanguageUtil;
import cn.zalrabex.kidcamera.data.db.AudioRootData;
import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

public class MoreDownloadSoundRecyclerViewAdapter extends MoreDownloadBaseRecyclerViewAdapter {

    /**
     * Read once when the adapter is built. The base constructor's loadData runs before this
     * initializer, but the value is only read when rows bind.
     */
    private int nameLanguage = LanguageUtil.getLanguageId();

    public MoreDownloadSoundRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected SparseArray<? extends BaseRootData> getSourceData() {
        return CollageFrameCache.getInstance().getSoundData();
    }

    @Override
    protected void bindExtra(BaseRootData data, MoreDownloadBaseRecyclerViewAdapter.Holder holder, int position) {
        if (data instanceof AudioRootData) {
            holder.downloadedText.setVisibility(View.VISIBLE);
            holder.downloadedText.setText(getLocalizedName(nameLanguage, (AudioRootData) data));
        }
    }

    // Picks the name for the given language code, falling back to the default name
    private String getLocalizedName(int language, AudioRootData data) {
        String name = null;
        // Each listed code reads its own name field; any other code leaves name null.
        switch (language) {
            case 1:
                name = data.getNamezh();
                break;
            case 2:
                name = data.getNameen();
                break;
            case 3:
                name = data.getNamefr();
                break;
            case 4:
                name = data.getNamede();
                break;
            case 5:
                name = data.getNamees();
                break;
            case 6:
                name = data.getNamear();
                break;
            case 11:
                name = data.getNameit();
                break;
            case 15:
                name = data.getNameja();
                break;
            case 16:
                name = data.getNameko();
                break;
            case 43:
                name = data.getNamefa();
                break;
            case 44:
                name = data.getNamesw();
                break;
        }
        // A null or empty name falls back to the default name, and a missing default gives an
        // empty string. For example, code 2 with an empty value in that field shows getName().
        if (TextUtils.isEmpty(name)) {
            name = data.getName();
        }
        return name == null ? "" : name;
    }
}
