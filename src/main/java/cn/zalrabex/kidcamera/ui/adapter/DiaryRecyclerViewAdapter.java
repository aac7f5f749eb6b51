/*
 * Shows a grid of photo thumbnails from a file list, with a border on every row while the
 * selection mode is non-zero and on none while it is 0. setSelectionMode sets the mode silently,
 * while updateSelectionMode also rebinds every row. replaceFilesAndRemoveAt swaps in a new list
 * and animates a single removal.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.image.ImageProvider;

import java.io.File;
import java.util.List;

import org.xutils.image.ImageOptions;

public class DiaryRecyclerViewAdapter extends RecyclerView.Adapter<DiaryRecyclerViewAdapter.Holder>
{
    private List<File> files;
    private ImageOptions imageOptions;
    private int mode = 0;

    private LayoutInflater inflater;

    public DiaryRecyclerViewAdapter(Context context, List<File> data)
    {
        files = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The new list must already lack the removed item, making it one shorter than before; the
     * adapter only reports the removal at that position.
     */
    public void replaceFilesAndRemoveAt(List<File> data, int position)
    {
        files = data;
        notifyItemRemoved(position);
    }

    /**
     * Does not notify, so bound rows keep their old border until they are rebound;
     * updateSelectionMode rebinds them at once.
     */
    public void setSelectionMode(int selectionMode)
    {
        mode = selectionMode;
    }

    public void updateSelectionMode(int selectionMode)
    {
        mode = selectionMode;
        notifyDataSetChanged();
    }

    public int getSelectionMode()
    {
        return mode;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    public Holder createItemHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_diary_item_recycler_view, parent, false);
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

        if (imageOptions == null)
        {
            // Built once and reused; images load at one seventh of the real screen width and
            // height.
            imageOptions = new ImageOptions.Builder().setSize(ScreenInfo.getInstance().getRealWidth() / 7, ScreenInfo.getInstance().getRealHeight() / 7).build();
        }

        ImageProvider.getInstance().displayImage(holder.imageView, files.get(position).getPath(), imageOptions);

        // Mode 0 hides the border; any other value shows it on every row alike.
        int visible = mode == 0 ? View.GONE : View.VISIBLE;

        if (holder.border.getVisibility() != visible)
        {
            holder.border.setVisibility(visible);
        }
    }

    @Override
    public int getItemCount()
    {
        return files.size();
    }

    public void release()
    {
        inflater = null;
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public View border;

        public Holder(View itemView)
        {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.diary_recycler_view_item_iv);
            border = itemView.findViewById(R.id.diary_recycler_view_item_border);
        }
    }
}
