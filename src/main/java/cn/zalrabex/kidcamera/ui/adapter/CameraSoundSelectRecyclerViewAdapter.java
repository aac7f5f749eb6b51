/*
 * Lists sounds to choose from: seven built-in raw sounds first, then audio files from
 * CollageFrameCache's sound data. Positions below soundRawIds.length are built-in, and higher ones
 * index soundPaths. The constructor resolves the built-in names once and builds two parallel
 * lists, soundPaths and soundDisplayNames. It keeps only entries that have a name, whose file
 * exists on disk, and whose path has not already been added. The selection starts at -1;
 * setSelectedPosition updates it and the derived source type and rebinds all rows, while getResId
 * and getFilePath read the choice back.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalrabex.baseframe.util.LanguageUtil;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.db.AudioRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraSoundSelectRecyclerViewAdapter extends RecyclerView.Adapter<CameraSoundSelectRecyclerViewAdapter.Holder>
{
    private Context context;
    /**
     * Index k here pairs with index k in soundNameIds, so both arrays must keep the same length
     * and order.
     */
    private int[] soundRawIds = {R.raw.base_sound_0, R.raw.base_sound_1, R.raw.base_sound_2, R.raw.base_sound_3, R.raw.base_sound_4, R.raw.base_sound_5, R.raw.base_sound_6,};
    private int[] soundNameIds = {R.string.camera_base_sound_name_0, R.string.camera_base_sound_name_1, R.string.camera_base_sound_name_2, R.string.camera_base_sound_name_3, R.string.camera_base_sound_name_4, R.string.camera_base_sound_name_5, R.string.camera_base_sound_name_6,};
    private String[] soundNames = new String[soundNameIds.length];
    private List<String> soundPaths;
    private List<String> soundDisplayNames;

    private int selectedPosition;
    private int selectionType;// 0-base sound, 1-audio data
    private LayoutInflater inflater;

    public CameraSoundSelectRecyclerViewAdapter(Context context)
    {
        // -1 means nothing is chosen: getResId then gives -1, getFilePath gives null, and no row
        // is marked as selected.
        selectedPosition = -1;
        selectionType = 0;

        this.context = context;
        inflater = LayoutInflater.from(this.context);

        Resources resources = this.context.getResources();
        for (int k = 0; k < soundNameIds.length; k ++)
        {
            soundNames[k] = resources.getString(soundNameIds[k]);
        }

        // These lists run in parallel: entry k of each describes the same audio file, so they are
        // only ever appended together.
        soundPaths = new ArrayList<>();
        soundDisplayNames = new ArrayList<>();
        SparseArray<AudioRootData> audioRootDataList = CollageFrameCache.getInstance().getSoundData();

        int languageId = LanguageUtil.getLanguageId();
        for (int k = 0, l = audioRootDataList.size(); k < l; k ++)
        {
            AudioRootData data = audioRootDataList.valueAt(k);
            if (data != null && data.getName() != null)
            {
                File file = new File(data.getPath());
                // Skips files missing from disk and repeated paths, so two records that point at
                // one file produce a single row.
                if (file.exists() && !soundPaths.contains(data.getPath()))
                {
                    soundPaths.add(data.getPath());
                    soundDisplayNames.add(getLocalizedName(languageId, data));
                }
            }
        }
    }

    /**
     * Picks the name field that matches the current language id. An id with no case here, or an
     * empty localized name, falls back to getName, and a null result becomes an empty string so a
     * row never shows null.
     */
    private String getLocalizedName(int languageId, AudioRootData data)
    {
        String name = null;
        switch (languageId)
        {
            case 1:name = data.getNamezh();break;
            case 2:name = data.getNameen();break;
            case 3:name = data.getNamefr();break;
            case 4:name = data.getNamede();break;
            case 5:name = data.getNamees();break;
            case 6:name = data.getNamear();break;
            case 11:name = data.getNameit();break;
            case 15:name = data.getNameja();break;
            case 16:name = data.getNameko();break;
            case 43:name = data.getNamefa();break;
            case 44:name = data.getNamesw();break;
        }

        if (TextUtils.isEmpty(name))
        {
            name = data.getName();
        }

        return name == null ? "" : name;
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        // The initial -1 also yields 0 here, because it is below the built-in count.
        selectionType = selectedPosition < soundRawIds.length ? 0 : 1;
        notifyDataSetChanged();
    }

    public int getSourceType()
    {
        return selectionType;
    }

    public int getResId()
    {
        // The lower-bound check covers the initial -1 selection.
        return selectedPosition >= 0 && selectedPosition < soundRawIds.length ? soundRawIds[selectedPosition] : -1;
    }

    public String getFilePath()
    {
        // With seven built-in sounds, position 8 reads soundPaths index 1.
        return selectedPosition >= soundRawIds.length ? soundPaths.get(selectedPosition - soundRawIds.length) : null;
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    public Holder createItemHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_camera_sound_select_recycler_view, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        bindItemHolder(holder, position);
    }

    public void bindItemHolder(Holder holder, int position)
    {
        holder.textView.setText(position < soundRawIds.length ? soundNames[position] : soundDisplayNames.get(position - soundRawIds.length));
        // The layout marks the selected row through its enabled state; every other row is set
        // disabled on each bind.
        holder.textView.setEnabled(selectedPosition == position);
    }

    @Override
    public int getItemCount()
    {
        return soundRawIds.length + soundPaths.size();
    }

    public void release()
    {
        inflater = null;
        context = null;
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        public TextView textView;

        public Holder(View itemView)
        {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.camera_sound_select_item_tv);
        }
    }
}
