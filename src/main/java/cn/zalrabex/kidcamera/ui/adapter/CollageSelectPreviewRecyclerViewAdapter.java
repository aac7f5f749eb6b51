/*
 * Shows a row of thumbnails picked from a file list by index. Each entry of indices gives the
 * position of the file that row shows, so the row count is the length of indices and one file can
 * appear more than once. setIndices replaces the whole list and rebinds.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class CollageSelectPreviewRecyclerViewAdapter extends RecyclerView.Adapter<CollageSelectPreviewRecyclerViewAdapter.Holder>
{
    private List<File> files;
    private List<Integer> indices;
    private ImageOptions imageOptions;
    private int radius = 10;

    private LayoutInflater inflater;

    public CollageSelectPreviewRecyclerViewAdapter(Context context, List<File> data)
    {
        files = data;
        // Starts empty, so the adapter shows no rows until setIndices is called.
        indices = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        radius = (int) context.getResources().getDimension(R.dimen.sw360_10dp);
    }

    public void setIndices(List<Integer> data)
    {
        indices = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    public Holder createItemHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_collage_select_preview_recycler_view, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        bindItemHolder(holder, position);
    }

    public void bindItemHolder(Holder holder, int position)
    {
        // Null after release, so binds after it do nothing.
        if (inflater == null)
        {
            return;
        }

        if (imageOptions == null)
        {
            // Created once and reused: corners rounded with the resource radius, and the image
            // cropped to fill.
            imageOptions = new ImageOptions.Builder().setRadius(radius).setCrop(true).build();
        }

        int index = indices.get(position);

        // An index outside the file list loads nothing, leaving whatever image the view already
        // holds.
        if (index >= 0 && index < files.size())
        {
            ImageProvider.getInstance().displayImage(holder.imageView, files.get(index).getPath(), imageOptions);
        }
    }

    @Override
    public int getItemCount()
    {
        return indices.size();
    }

    public void release()
    {
        inflater = null;
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;

        public Holder(View itemView)
        {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.collage_select_preview_item_iv);
        }
    }
}
