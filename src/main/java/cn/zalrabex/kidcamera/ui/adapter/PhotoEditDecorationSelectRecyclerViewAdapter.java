/*
 * Offers a list of decoration images to pick from, with a fixed group of preset images first and
 * then downloaded decorations found on disk. The constructor collects the paths of decoration
 * items whose file exists and skips duplicates. getBitmap maps a position to either a preset
 * resource or one of those files.
 */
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
import cn.zalrabex.kidcamera.data.db.DecorationRootData;
import cn.zalrabex.kidcamera.third.cache.CollageFrameCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditDecorationSelectRecyclerViewAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<String> decorationPaths;
    /**
     * Preset group taken from a shared table; its length is the offset where file entries start.
     */
    private int[] presetIds = ImageProvider.RES_ID_GROUPS[2];

    public PhotoEditDecorationSelectRecyclerViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        decorationPaths = new ArrayList<>();
        SparseArray<DecorationRootData> data = CollageFrameCache.getInstance().getDecorationData();
        for (int index = 0, len = data.size(); index < len; index++) {
            BaseRootData item = data.valueAt(index);
            if (item != null) {
                // Only files present at construction are listed, and a path shared by several
                // items appears once.
                if (new File(item.getPath()).exists() && !decorationPaths.contains(item.getPath())) {
                    decorationPaths.add(item.getPath());
                }
            }
        }
    }

    public Holder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_photo_edit_words_decoration_select_recycler_view, parent, false);
        return new Holder(v);
    }

    public void bindHolder(Holder holder, int position) {
        holder.image.setImageBitmap(getBitmap(position));
    }

    @Override
    public int getItemCount() {
        // Fixed when the adapter is built, so files downloaded later are not added.
        return presetIds.length + decorationPaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((Holder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Preset decorations come first, followed by downloaded ones
    public Bitmap getBitmap(int position) {
        // Example with 4 presets: position 5 reads decorationPaths index 1. The bitmap is fetched on
        // every bind.
        Bitmap bitmap;
        if (position < presetIds.length) {
            bitmap = ImageProvider.getInstance().getBitmap(presetIds[position]);
        } else {
            // Positions at or past presetIds.length index into decorationPaths.
            String path = decorationPaths.get(position - presetIds.length);
            bitmap = ImageProvider.getInstance().loadFileBitmap(path);
        }
        return bitmap;
    }

    public void release() {
        // After release, createHolder cannot inflate rows because inflater is null.
        inflater = null;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView image;

        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.photo_edit_words_select_item_iv);
        }
    }
}
