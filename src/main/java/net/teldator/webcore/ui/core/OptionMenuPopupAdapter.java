/*
 * Lists ActionItem titles for a popup menu in a RecyclerView; tapping anywhere on a row passes
 * that item's type string to the OnItemClickListener.
 */
package net.teldator.webcore.ui.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.teldator.webcore.R;
import net.teldator.webcore.model.bean.ActionItem;

public class OptionMenuPopupAdapter extends RecyclerView.Adapter<OptionMenuPopupAdapter.ViewHolder> {
    private List<ActionItem> mDataList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * Only the item's type is reported, not its position or title.
         */
        void onItemClick(String type);
    }

    public OptionMenuPopupAdapter(List<ActionItem> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public OptionMenuPopupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wc_item_popup_menu, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionMenuPopupAdapter.ViewHolder holder, int position) {
        ActionItem item = mDataList.get(position);
        // Only the title is bound; icons and other fields are not shown here.
        holder.textView.setText(item.title);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.wcPopupMenuTv);

            // The listener is on the whole row, so taps on padding around the text count too.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is looked up at tap time, so it follows the current list; NO_POSITION,
            // for a row with a pending change, and a missing listener both make the tap do
            // nothing.
            int position = getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(mDataList.get(position).type);
            }
        }
    }
}
