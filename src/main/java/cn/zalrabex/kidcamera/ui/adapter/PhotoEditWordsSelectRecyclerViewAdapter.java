package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;
import cn.zalrabex.kidcamera.data.db.BaseRootData;
import cn.zalrabex.kidcamera.data.db.WordsRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo edit words select recycler view adapter
 */
public class PhotoEditWordsSelectRecyclerViewAdapter extends RecyclerView.Adapter<PhotoEditWordsSelectRecyclerViewAdapter.Holder> {

    private LayoutInflater inflater;
    /**
     * Built-in words fill the first positions and customPaths follows: with 4 built-ins, position
     * 5 is customPaths[1].
     */
    private int[] builtinWords = ImageProvider.RES_ID_GROUPS[3];
    private List<String> customPaths;

    /**
     * constructor
     *
     * @param context context
     */
    public PhotoEditWordsSelectRecyclerViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        customPaths = new ArrayList<>();
        // The list is a snapshot taken at construction, so later changes to the frame cache are
        // not reflected in this adapter.
        SparseArray<WordsRootData> wordsData = CollageFrameCache.getInstance().getWordsData();
        // collect each existing file path once
        for (int i = 0, len = wordsData.size(); i < len; i++) {
            BaseRootData data = wordsData.valueAt(i);
            // Null entries, files missing on disk and paths already collected are skipped.
            // contains() is a linear scan, so collection is quadratic in the number of words.
            if (data == null || !(new File(data.getPath())).exists() || customPaths.contains(data.getPath())) {
                continue;
            }
            customPaths.add(data.getPath());
        }
    }

    /**
     * new ViewHolder instance
     *
     * @param parent   parent view group
     * @param viewType viewType
     * @return instance
     */
    @Override
    public PhotoEditWordsSelectRecyclerViewAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photo_edit_words_decoration_select_recycler_view, parent, false);
        return new Holder(view);
    }

    /**
     * bind ViewHolder
     *
     * @param holder   viewHolder
     * @param position position
     */
    @Override
    public void onBindViewHolder(PhotoEditWordsSelectRecyclerViewAdapter.Holder holder, int position) {
        holder.imageView.setImageBitmap(getBitmap(position));
    }

    /**
     * get data size
     *
     * @return count
     */
    @Override
    public int getItemCount() {
        return builtinWords.length + customPaths.size();
    }

    /**
     * get bitmap at position
     *
     * @param position adapter position
     * @return bitmap at position
     */
    public Bitmap getBitmap(int position) {
        // Public so callers can fetch the same bitmap the row shows, using the same position
        // mapping as the list.
        Bitmap bitmap;
        if (position < builtinWords.length) {
            bitmap = ImageProvider.getInstance().getBitmap(builtinWords[position]);
        } else {
            String path = customPaths.get(position - builtinWords.length);
            bitmap = ImageProvider.getInstance().loadFileBitmap(path);
        }
        return bitmap;
    }

    /**
     * release resources
     */
    public void release() {
        inflater = null;
    }

    /**
     * ViewHolder
     */
    public class Holder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public Holder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_edit_words_select_item_iv);
        }
    }

}
