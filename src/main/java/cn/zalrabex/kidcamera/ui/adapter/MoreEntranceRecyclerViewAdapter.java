/*
 * Shows a fixed list of five entry rows, each with an icon, a title and a new-message badge.
 * Titles are read from resources once, at construction. The adapter registers with
 * NewMessageManager, which calls onUpdate with a row position, and binding reads that position's
 * count to toggle the badge. release unregisters the observer, which ends those updates.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalrabex.baseframe.frame.DataObserver;
import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.NewMessageManager;

public class MoreEntranceRecyclerViewAdapter extends RecyclerView.Adapter implements DataObserver {

    private Context context;
    private LayoutInflater inflater;

    /**
     * titleResIds, iconResIds and titles are indexed by the same position and must stay the same
     * length, because getItemCount uses titles.length.
     */
    private int[] titleResIds = {R.string.more_entrance_frame_name, R.string.more_entrance_decoration_name,
            R.string.more_entrance_words_name, R.string.more_entrance_sound_name, R.string.generic_collage};
    private int[] iconResIds = {R.mipmap.more_entrance_frame_icon, R.mipmap.more_entrance_decoration_icon,
            R.mipmap.more_entrance_words_icon, R.mipmap.more_entrance_sound_icon, R.mipmap.more_entrance_collage_icon};

    /**
     * Fixed at five entries; initTitles fills one entry for each title id.
     */
    private String[] titles = new String[5];

    public MoreEntranceRecyclerViewAdapter(Context context) {
        this.context = context;
        initTitles();
        // Registering in the constructor makes release the required counterpart.
        NewMessageManager.getInstance().addObserver(this);
    }

    private void initTitles() {
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        for (int i = 0; i < titleResIds.length; i++) {
            titles[i] = resources.getString(titleResIds[i]);
        }
    }

    @Override
    public void onUpdate(Object data) {
        // Only Integer payloads are treated as row positions; any other update is ignored.
        if (data instanceof Integer) {
            notifyItemChanged((Integer) data);
        }
    }

    public Holder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_more_entrance_recycler_view, parent, false);
        return new Holder(v);
    }

    public void bindHolder(Holder holder, int position) {
        holder.icon.setImageResource(iconResIds[position]);
        holder.title.setText(titles[position]);
        // The badge shows for any non-zero count at this position.
        holder.newMsg.setVisibility(NewMessageManager.getInstance().getNewMessageCount(position) == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((Holder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public void release() {
        NewMessageManager.getInstance().removeObserver(this);
        inflater = null;
        context = null;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public View newMsg;

        public Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.more_entrance_item_head_iv);
            title = (TextView) itemView.findViewById(R.id.more_entrance_item_text_tv);
            newMsg = itemView.findViewById(R.id.more_entrance_item_new_msg_tv);
        }
    }
}
