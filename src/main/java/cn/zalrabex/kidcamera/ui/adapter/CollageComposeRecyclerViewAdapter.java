/*
 * Shows each collage composition as a thumbnail whose width is three tenths of the screen and
 * whose height is 1080/1920 of that width. Each position gets one RelativeLayout, built on its
 * first bind by stacking a background image and then a foreground image, and stored in
 * cachedLayouts. Later binds move that same cached layout into whichever holder is showing the
 * position. The item count is fixed by the list size at construction, so the list must not change
 * length while this adapter is in use. release only drops the context.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalrabex.baseframe.device.ScreenInfo;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.db.CollageComposeRootData;
import cn.zalrabex.kidcamera.image.ImageProvider;

import java.util.List;

public class CollageComposeRecyclerViewAdapter extends RecyclerView.Adapter<CollageComposeRecyclerViewAdapter.Holder>
{
    private Context context;
    private List<CollageComposeRootData> data;
    private RelativeLayout[] cachedLayouts;
    /**
     * The constructor replaces this with the dimension resource; the literal applies only before
     * that.
     */
    private int margin = 15;
    private int itemHeight;
    private int itemWidth;

    public CollageComposeRecyclerViewAdapter(Context context, List<CollageComposeRootData> data)
    {
        this.context = context;
        this.data = data;
        // One slot per composition, filled lazily in bindItemHolder.
        cachedLayouts = new RelativeLayout[this.data.size()];
        margin = (int) this.context.getResources().getDimension(R.dimen.sw360_15dp);

        itemWidth = (ScreenInfo.getInstance().getScreenWidth() * 3) / 10;
        // Keeps a 1920 by 1080 aspect: on a 1080-pixel-wide screen, itemWidth is 324 and
        // itemHeight is 324*1080/1920 = 182 after integer division.
        itemHeight = (itemWidth * 1080) / 1920;
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        bindItemHolder(holder, position);
    }

    public Holder createItemHolder(ViewGroup parent, int viewType)
    {
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        lp.setMargins(margin, margin, margin, margin);
        layout.setLayoutParams(lp);
        // Alpha 51 of 255 gives a 20 percent white backdrop behind the layers.
        layout.setBackgroundColor(Color.argb(51, 255, 255, 255));

        return new Holder(layout);
    }

    public void bindItemHolder(Holder holder, int position)
    {
        // Builds and fills the layout only once per position, so a cached layout is reused with
        // its bitmaps already loaded.
        if (cachedLayouts[position] == null)
        {
            cachedLayouts[position] = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            cachedLayouts[position].setLayoutParams(lp);

            fillLayers(context, cachedLayouts[position], data.get(position));
        }
        else if (holder.layout.getChildCount() == 1 && holder.layout.getChildAt(0) == cachedLayouts[position])
        {
            return;
        }

        holder.layout.removeAllViews();
        // A view can have only one parent, so the cached layout is first detached from the holder
        // that showed it before; otherwise addView would throw.
        ViewParent parent = cachedLayouts[position].getParent();
        if (parent instanceof ViewGroup)
        {
            ((ViewGroup) parent).removeView(cachedLayouts[position]);
        }
        holder.layout.addView(cachedLayouts[position]);
    }

    @Override
    public int getItemCount()
    {
        return cachedLayouts.length;
    }

    public CollageComposeRootData getItem(int position)
    {
        return data.get(position);
    }

    public void release()
    {
        context = null;
    }

    private void fillLayers(Context context, RelativeLayout parent, CollageComposeRootData data)
    {
        // A background layer is added when there is a non-empty path not ending in ".adapter", or
        // when there is a background resource id. The resource id wins when both are present.
        if ((!TextUtils.isEmpty(data.getPath())
                && !data.getPath().endsWith(".adapter")
            )
                || data.getBgResID() != null)
        {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (data.getBgResID() != null)
            {
                imageView.setImageBitmap(ImageProvider.getInstance().getBitmap(data.getBgResID()));
            }
            else
            {
                imageView.setImageBitmap(ImageProvider.getInstance().loadFileBitmap(data.getPath()));
            }
            parent.addView(imageView);
        }

        // The foreground follows the same rule and is added second, so it draws above the
        // background.
        if ((!TextUtils.isEmpty(data.getVicePath())
                && !data.getVicePath().endsWith(".adapter")
            )
                || data.getFgResID() != null)
        {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (data.getFgResID() != null)
            {
                imageView.setImageBitmap(ImageProvider.getInstance().getBitmap(data.getFgResID()));
            }
            else
            {
                imageView.setImageBitmap(ImageProvider.getInstance().loadFileBitmap(data.getVicePath()));
            }
            parent.addView(imageView);
        }
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        public RelativeLayout layout;

        public Holder(RelativeLayout itemView)
        {
            super(itemView);

            layout = itemView;
        }
    }
}
