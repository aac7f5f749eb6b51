package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalrabex.kidcamera.R;

/**
 * Photo edit text color select recycler view adapter
 */
public class PhotoEditTextsColorSelectRecyclerViewAdapter extends RecyclerView.Adapter<PhotoEditTextsColorSelectRecyclerViewAdapter.Holder> {

    private LayoutInflater inflater;

    private int[] colorPalette = new int[]{
            Color.parseColor("#F9C5C7"),
            Color.parseColor("#FB6593"),
            Color.parseColor("#E72E44"),
            Color.parseColor("#FF6C00"),
            Color.parseColor("#FFEF00"),
            Color.parseColor("#FFFF91"),
            Color.parseColor("#C1FF44"),
            Color.parseColor("#53DA3F"), // Shallow Green
            Color.parseColor("#009E25"), // Deep Green
            Color.parseColor("#37E6BF"),
            Color.parseColor("#7ECEF4"),
            Color.parseColor("#00B7EE"), // Shallow Blue
            Color.parseColor("#0047D1"), // Deep Blue
            Color.parseColor("#7820B9"), // Purple
            Color.parseColor("#9654B6"), // Shallow Purple
            Color.parseColor("#BC34BA"),
            Color.parseColor("#000000"), // Black
            Color.parseColor("#A0A0A0"), // Grey
            Color.parseColor("#DCDCDC"), // Shallow Grey
            Color.parseColor("#FFFFFF")  // White
    };

    private int cornerRadius = 10;
    private int strokeColor = Color.parseColor("#766B6A");
    private int strokeWidth = 2;
    /**
     * -1 means nothing is selected. getSelectedColor indexes the palette directly, so callers must
     * set a valid index before reading it.
     */
    private int selectedIndex = -1;

    /**
     * One drawable per palette entry, created lazily and reused for every bind of that position.
     */
    private GradientDrawable[] drawableCache;

    /**
     * constructor
     *
     * @param context context
     */
    public PhotoEditTextsColorSelectRecyclerViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Dimension resources replace the defaults of 2 and 10. The int cast truncates fractional
        // pixels.
        strokeWidth = (int) context.getResources().getDimension(R.dimen.sw360_2dp);
        cornerRadius = (int) context.getResources().getDimension(R.dimen.sw360_10dp);
        drawableCache = new GradientDrawable[colorPalette.length];
    }

    /**
     * set current selected position
     *
     * @param position selected position
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // A full refresh is needed because both the previously selected row and the new one must
        // have their stroke redrawn.
        notifyDataSetChanged();
    }

    /**
     * get selected color
     *
     * @return selected color
     */
    public int getSelectedColor() {
        return colorPalette[selectedIndex];
    }

    /**
     * new ViewHolder instance
     *
     * @param parent   parent view group
     * @param viewType viewType
     * @return instance
     */
    @Override
    public PhotoEditTextsColorSelectRecyclerViewAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photo_edit_text_color_select_recycler_view, parent, false);
        return new Holder(view);
    }

    /**
     * bind ViewHolder
     *
     * @param holder   viewHolder
     * @param position position
     */
    @Override
    public void onBindViewHolder(PhotoEditTextsColorSelectRecyclerViewAdapter.Holder holder, int position) {
        holder.colorView.setBackground(getColorDrawable(position));
    }

    /**
     * get gradient drawable at position
     *
     * @param position position
     * @return gradient drawable
     */
    private GradientDrawable getColorDrawable(int position) {
        if (drawableCache[position] == null) {
            drawableCache[position] = new GradientDrawable();
            drawableCache[position].setColor(colorPalette[position]);
            drawableCache[position].setCornerRadius(cornerRadius);
        }
        // The stroke is reapplied on every bind, not only at creation, because selection changes
        // after the drawable is cached. A width of 0 removes the border.
        drawableCache[position].setStroke(position == selectedIndex ? strokeWidth : 0, strokeColor);
        return drawableCache[position];
    }

    /**
     * get data size
     *
     * @return count
     */
    @Override
    public int getItemCount() {
        return colorPalette.length;
    }

    /**
     * release resources
     */
    public void release() {
        // Call this only once no more rows will be created, since onCreateViewHolder inflates
        // through this field.
        inflater = null;
    }

    /**
     * ViewHolder
     */
    public class Holder extends RecyclerView.ViewHolder {

        public View colorView;

        public Holder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.photo_edit_text_color_select_item_view);
        }
    }

}
