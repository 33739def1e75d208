/*
 * Shows ActionItem rows, each with a title and an optional icon, in a RecyclerView, and reports
 * taps on a row's icon or title to an OnItemClickListener with the row position and its item.
 */
package net.teldator.webcore.ui.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.teldator.webcore.R;
import net.teldator.webcore.model.bean.ActionItem;

public class OptionMenuDialogAdapter extends RecyclerView.Adapter<OptionMenuDialogAdapter.ItemHolder> {
    /**
     * The caller's list is used directly, so after changing it the caller must notify the adapter.
     */
    private List<ActionItem> mItemList;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, ActionItem item);
    }

    public OptionMenuDialogAdapter(List<ActionItem> itemList) {
        this.mItemList = itemList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while still
        // applying the parent's layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.wc_item_bottom_action, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ActionItem item = mItemList.get(position);
        holder.titleTv.setText(item.title);
        // Both branches set visibility because holders are reused: a holder that once showed an
        // icon would otherwise keep it for a row without one. GONE lets the title take the icon's
        // space.
        if (item.showIcon) {
            holder.iconIv.setVisibility(View.VISIBLE);
            holder.iconIv.setImageResource(item.iconResId);
        } else {
            holder.iconIv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconIv;
        TextView titleTv;
        ItemHolder(View view) {
            super(view);
            iconIv = (ImageView) view.findViewById(R.id.iconIv);
            titleTv = (TextView) view.findViewById(R.id.wcTitleTv);

            // Only the icon and title respond to taps, not the whole row view.
            iconIv.setOnClickListener(this);
            titleTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps do nothing.
            if (mOnItemClickListener != null) {
                // The position is read at click time, so the reported item matches the current
                // list even after rows have moved. A row with a pending change has no position.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mOnItemClickListener.onItemClick(position, mItemList.get(position));
            }
        }
    }
}
