/*
 * Lists saved animations by name and last update time, and keeps a set of selected positions for
 * multi-select. Callers toggle or clear positions, and each bound row shows a selection mark or a
 * detail icon to match. The selection is keyed by adapter position, not by animation, and
 * setPaintList or onItemRemove leave it as it is.
 */
package com.taltazo.tittle.android.paint;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PaintListAdapter extends RecyclerView.Adapter<PaintListAdapter.PaintViewHolder> {

    private List<EmojiAnimation> mAnimations = new ArrayList<>();
    /**
     * Holds only positions that are selected, so its size is the selected count.
     */
    private SparseBooleanArray mSelectedItems = new SparseBooleanArray();

    @Override
    public PaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_paint, parent, false);
        return new PaintViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaintViewHolder holder, int position) {
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        // setPaintList may store null, so the count falls back to 0.
        return mAnimations != null ? mAnimations.size() : 0;
    }

    public void setPaintList(List<EmojiAnimation> paints) {
        mAnimations = paints;
        notifyDataSetChanged();
    }

    public void onItemRemove(int position) {
        mAnimations.remove(position);
        notifyItemRemoved(position);
    }

    public EmojiAnimation getItem(int position) {
        return mAnimations.get(position);
    }

    public void toggleSelection(int pos) {
        // A selected position is deleted rather than set to false, so the array holds only
        // selected keys and its size stays the count.
        if (mSelectedItems.get(pos, false)) {
            mSelectedItems.delete(pos);
        } else {
            mSelectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    /**
     * Keys come back in ascending order, because SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }

    class PaintViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_paint_name) TextView vTextPaintName;
        @BindView(R.id.item_paint_modified_date) TextView vTextPaintModifiedDate;
        @BindView(R.id.item_paint_selected_indicator) ImageView vImageSelectedIndicator;
        @BindView(R.id.item_paint_detail) ImageView vImagePaintDetail;

        PaintViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void onBindViewHolder() {
            // The holder reads its row from the outer adapter's list through getAdapterPosition,
            // so it binds whatever item now sits at that position.
            vTextPaintName.setText(mAnimations.get(getAdapterPosition()).getName());

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mAnimations.get(getAdapterPosition()).getUpdatedAt());
            // The date pattern comes from a string resource and is formatted in the device's
            // default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(itemView.getContext().getString(R.string.paint_item_last_modified_date_format), Locale.getDefault());
            vTextPaintModifiedDate.setText(simpleDateFormat.format(calendar.getTime()));

            // A selected row shows only the selection mark; an unselected row shows only the
            // detail icon.
            if (mSelectedItems.get(getAdapterPosition())) {
                vImageSelectedIndicator.setVisibility(View.VISIBLE);
                vImagePaintDetail.setVisibility(View.GONE);
            } else {
                vImageSelectedIndicator.setVisibility(View.GONE);
                vImagePaintDetail.setVisibility(View.VISIBLE);
            }
        }
    }
}
