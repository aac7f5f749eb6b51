/*
 * Lists photo frames as one strip: the fixed frame resources come first, then the frame file paths
 * held by PhotoSessionStore. A position p below frameResIds.length is a resource, and any higher
 * position is path p minus that length. The selected position is the one piece of shared state.
 * setSelectedPosition, selectPrevious and selectNext move it and rebind every row, so only the
 * selected row shows its border. getSourceType, getResId and getFilePath read the current choice
 * from it. release drops the inflater, and binds after that do nothing.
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
import cn.zalrabex.kidcamera.data.PhotoSessionStore;
import cn.zalrabex.kidcamera.image.ImageProvider;

import org.xutils.image.ImageOptions;

public class CameraPhotoFrameSelectRecyclerViewAdapter extends RecyclerView.Adapter<CameraPhotoFrameSelectRecyclerViewAdapter.Holder>
{
    private int[] frameResIds;
    private ImageOptions imageOptions;

    private int selectedPosition;
    /**
     * setSelectedPosition keeps this in step with selectedPosition, and the constructor starts
     * both at the first resource frame.
     */
    private int selectionType;// 0-frameRes, 1-customise

    private LayoutInflater inflater;

    public CameraPhotoFrameSelectRecyclerViewAdapter(Context context)
    {
        frameResIds = ImageProvider.RES_ID_GROUPS[1];

        selectedPosition = 0;

        selectionType = 0;

        inflater = LayoutInflater.from(context);

        // Refreshed before any bind, so the size and index lookups on getFramePaths() below all
        // read the refreshed list.
        PhotoSessionStore.getInstance().refresh();
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        // Derived from the position each time: with 5 resource frames, position 4 gives 0 and
        // position 5 gives 1.
        selectionType = selectedPosition < frameResIds.length ? 0 : 1;
        notifyDataSetChanged();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * Moves one step back and returns the new position, or returns -1 when already on the first
     * item, so the position never goes below 0.
     */
    public int selectPrevious()
    {
        int ret = -1;
        if (selectedPosition != 0)
        {
            selectedPosition--;
            setSelectedPosition(selectedPosition);
            ret = selectedPosition;
        }

        return ret;
    }

    public int selectNext()
    {
        int ret = -1;
        // The upper bound is the last valid index, counted fresh from the store. With 5 resource
        // frames and 2 paths the last index is 6, so calling this at 6 returns -1 and leaves the
        // selection unchanged.
        if (selectedPosition < frameResIds.length + PhotoSessionStore.getInstance().getFramePaths().size() - 1)
        {
            selectedPosition++;
            setSelectedPosition(selectedPosition);
            ret = selectedPosition;
        }

        return ret;
    }

    public int getSourceType()
    {
        return selectionType;
    }

    public int getResId()
    {
        // -1 marks a customised frame, whose source comes from getFilePath instead.
        return selectedPosition < frameResIds.length ? frameResIds[selectedPosition] : -1;
    }

    public String getFilePath()
    {
        // Null for resource frames; with 5 resources, position 6 reads path index 1.
        return selectedPosition >= frameResIds.length ? PhotoSessionStore.getInstance().getFramePaths().get(selectedPosition - frameResIds.length) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    public Holder createItemHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_camera_photo_frame_select_recycler_view, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        bindItemHolder(holder, position);
    }

    public void bindItemHolder(Holder holder, int position)
    {
        // release sets this to null, so a bind that arrives afterwards leaves the row untouched.
        if (inflater == null)
        {
            return;
        }

        if (position < frameResIds.length)
        {
            holder.imageView.setImageBitmap(ImageProvider.getInstance().getBitmap(frameResIds[position]));
        }
        else
        {
            if (imageOptions == null)
            {
                // Built once, on the first customised row, and then reused: file images are
                // decoded at one sixth of the real screen size and stretched to fill the view.
                imageOptions = new ImageOptions.Builder().setSize(ScreenInfo.getInstance().getRealWidth() / 6, ScreenInfo.getInstance().getRealHeight() / 6).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            }

            String filePath = PhotoSessionStore.getInstance().getFramePaths().get(position - frameResIds.length);
            ImageProvider.getInstance().displayImage(holder.imageView, filePath, imageOptions);
        }

        // Set on every bind because a recycled holder may still carry the border from an earlier
        // position.
        holder.border.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount()
    {
        // Read live from the store, so the count always matches the path list that binding indexes
        // into.
        return frameResIds.length + PhotoSessionStore.getInstance().getFramePaths().size();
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

            imageView = (ImageView) itemView.findViewById(R.id.camera_photo_frame_select_item_iv);
            border = itemView.findViewById(R.id.camera_photo_frame_select_item_border);
        }
    }
}
