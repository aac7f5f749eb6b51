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
import cn.zalrabex.kidcamera.data.PhotoSessionStore;

import org.xutils.image.ImageOptions;

/**
 * Photo edit photo frame select recycler view adapter
 */
public class PhotoEditPhotoFrameSelectRecyclerViewAdapter extends RecyclerView.Adapter<PhotoEditPhotoFrameSelectRecyclerViewAdapter.Holder> {

    /**
     * Built-in frames fill positions 0 to length-1 and the session store's custom paths follow, so
     * path index = position - builtinFrames.length. With 5 built-ins, position 7 is path 2.
     */
    private int[] builtinFrames = ImageProvider.RES_ID_GROUPS[1];
    private int selectedPosition = 0;

    private LayoutInflater inflater;
    private ImageOptions imageOptions;

    /**
     * 0 for a built-in frame, 1 for a custom picture
     */
    private int sourceType = 0;

    /**
     * constructor
     *
     * @param context context
     */
    public PhotoEditPhotoFrameSelectRecyclerViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        PhotoSessionStore.getInstance().refresh();
    }

    /**
     * set current selected photo frame position
     *
     * @param position position
     */
    public void setSelectedPosition(int position) {
        // Stores the position only. sourceType is not updated and rows are not refreshed, so use
        // selectPosition when the visible border must follow.
        selectedPosition = position;
    }

    /**
     * select at position, store position, select type, notify data set changed
     *
     * @param position position
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        // The source type is derived from the position so that it always agrees with
        // getSelectedFrameId and getSelectedCustomPath.
        sourceType = selectedPosition < builtinFrames.length ? 0 : 1;
        notifyDataSetChanged();
    }

    /**
     * get selected frame source type, 0 for a built-in frame or 1 for a custom picture
     *
     * @return source type
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * get selected frame resource id
     *
     * @return resource id, or -1 for a custom picture
     */
    public int getSelectedFrameId() {
        return selectedPosition < builtinFrames.length ? builtinFrames[selectedPosition] : -1;
    }

    /**
     * get selected frame custom picture absolutePath
     *
     * @return absolutePath, or null for a built-in frame
     */
    public String getSelectedCustomPath() {
        // The position must lie inside the custom range and within the store's current path list.
        return selectedPosition >= builtinFrames.length ? PhotoSessionStore.getInstance().getFramePaths().get(selectedPosition - builtinFrames.length) : null;
    }

    /**
     * new ViewHolder instance
     *
     * @param parent   parent view group
     * @param viewType viewType
     * @return instance
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photo_edit_photo_frame_select_recycler_view, parent, false);
        return new Holder(view);
    }

    /**
     * bind ViewHolder
     *
     * @param holder   viewHolder
     * @param position position
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // After release() nulls the inflater, binding does nothing, and a recycled row keeps
        // whatever image and border it showed before.
        if (inflater != null) {
            if (position < builtinFrames.length) {
                holder.imageView.setImageBitmap(ImageProvider.getInstance().getBitmap(builtinFrames[position]));
            } else {
                // Built on the first custom bind and then reused, sized to a sixth of the screen:
                // 1080x1920 gives 180x320.
                if (imageOptions == null) {
                    imageOptions = new ImageOptions.Builder()
                            .setSize(ScreenInfo.getInstance().getScreenWidth() / 6, ScreenInfo.getInstance().getScreenHeight() / 6)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                }
                String absolutePath = PhotoSessionStore.getInstance().getFramePaths().get(position - builtinFrames.length);
                ImageProvider.getInstance().displayImage(holder.imageView, absolutePath, imageOptions);
            }
            // Every bind must set the border visibility, because recycled holders keep the
            // visibility from their previous position.
            holder.border.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * get photo frame data count
     *
     * @return count
     */
    @Override
    public int getItemCount() {
        // Re-read from the store on each call, so the count follows the store's current path list.
        return builtinFrames.length + PhotoSessionStore.getInstance().getFramePaths().size();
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
        public View border;

        public Holder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_edit_photo_frame_select_item_iv);
            border = itemView.findViewById(R.id.photo_edit_photo_frame_select_item_border);
        }
    }

}
