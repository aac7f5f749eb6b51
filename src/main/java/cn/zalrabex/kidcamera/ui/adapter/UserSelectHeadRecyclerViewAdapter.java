/*
 * Shows one avatar image per entry of UserProfileStore.avatarResIds and tracks a single selected
 * index. Each position gets its bitmap from UserProfileStore's getHeadBitmap, and its border shows
 * only when the position equals selectedIndex. setSelectedIndex redraws every item, which moves
 * the border to the new choice. release clears the inflater and context, so it belongs after the
 * list stops creating items.
 */
package cn.zalrabex.kidcamera.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalrabex.kidcamera.R;
import cn.zalrabex.kidcamera.data.UserProfileStore;

/**
 * User head icon select recycler view adapter
 */
public class UserSelectHeadRecyclerViewAdapter extends RecyclerView.Adapter<UserSelectHeadRecyclerViewAdapter.Holder> {

    private Context context;

    private LayoutInflater inflater;
    private int[] avatarIds = UserProfileStore.avatarResIds;
    /**
     * -1 matches no position, so every border starts hidden until an index is set.
     */
    private int selectedIndex = -1;

    /**
     * constructor
     *
     * @param context context
     */
    public UserSelectHeadRecyclerViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // A full refresh rebinds both the old and the new selected items, so the border leaves one
        // and appears on the other.
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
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
        View view = inflater.inflate(R.layout.item_user_select_head_recycler_view, parent, false);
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
        // The bitmap is looked up by the same position that avatarIds.length bounds in
        // getItemCount.
        holder.avatarView.setImageBitmap(UserProfileStore.getInstance().getHeadBitmap(position));
        holder.selectedBorder.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
    }

    /**
     * get data size
     *
     * @return count
     */
    @Override
    public int getItemCount() {
        return avatarIds.length;
    }

    /**
     * release resources
     */
    public void release() {
        // onCreateViewHolder uses the inflater, so no new items can be created after this call.
        inflater = null;
        context = null;
    }

    /**
     * ViewHolder
     */
    public class Holder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public View selectedBorder;

        public Holder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_user_head_iv);
            selectedBorder = itemView.findViewById(R.id.item_user_selected_border);
        }
    }

}
