/*
 * Shows thumbnails of a file list and puts a border on rows whose positions are in the selected
 * index list. A display mode switches the rows between showing images (1) and an empty, borderless
 * state (0). setBoxVisible switches the mode, and release forces the empty state and drops the
 * inflater.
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
import java.util.List;

import org.xutils.image.ImageOptions;

public class CollageSelectOperationBoxRecyclerViewAdapter extends RecyclerView.Adapter<CollageSelectOperationBoxRecyclerViewAdapter.Holder>
{
    private List<File> files;
    private List<Integer> selectedIndices;
    private ImageOptions imageOptions;
    private int radius = 10;
    /**
     * 1 shows images and borders; 0 is the blank state used when the box is hidden or released.
     */
    private int displayMode = 1;

    private LayoutInflater inflater;

    public CollageSelectOperationBoxRecyclerViewAdapter(Context context, List<File> data)
    {
        files = data;
        inflater = LayoutInflater.from(context);
        radius = (int) context.getResources().getDimension(R.dimen.sw360_10dp);
        displayMode = 1;
    }

    public void setSelectedIndices(List<Integer> indices)
    {
        // Each row is tested with contains on this list, so it holds adapter positions; null
        // clears every border.
        selectedIndices = indices;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    public Holder createItemHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_collage_select_operation_box_recycler_view, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        bindItemHolder(holder, position);
    }

    public void bindItemHolder(Holder holder, int position)
    {
        if (inflater == null)
        {
            return;
        }

        if (displayMode == 0)
        {
            holder.imageView.setImageBitmap(null);
            holder.border.setVisibility(View.GONE);
        }
        else
        {
            if (imageOptions == null)
            {
                // Built once, on the first image bind: corners rounded with the radius from
                // resources, and the image cropped.
                imageOptions = new ImageOptions.Builder().setRadius(radius).setCrop(true).build();
            }

            ImageProvider.getInstance().displayImage(holder.imageView, files.get(position).getPath(), imageOptions);

            holder.border.setVisibility(selectedIndices != null && selectedIndices.contains(position) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        return files.size();
    }

    /**
     * Showing rebinds every row only when coming back from the blank state. Hiding just sets the
     * mode without notifying, so rows keep their current content until they are next bound.
     */
    public void setBoxVisible(boolean visible)
    {
        if (visible)
        {
            if (displayMode == 0)
            {
                displayMode = 1;
                notifyDataSetChanged();
            }
        }
        else
        {
            displayMode = 0;
        }
    }

    public void release()
    {
        displayMode = 0;
        inflater = null;
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public View border;

        public Holder(View itemView)
        {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.collage_select_operation_box_item_iv);
            border = itemView.findViewById(R.id.collage_select_operation_box_item_border);
        }
    }
}
