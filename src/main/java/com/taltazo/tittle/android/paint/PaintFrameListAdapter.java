package com.taltazo.tittle.android.paint;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The frames of one painting in play order, with one selected frame. Each frame's frame_order is
 * kept equal to its position; a long press drags a frame to a new place.
 */
public class PaintFrameListAdapter extends RecyclerView.Adapter<PaintFrameListAdapter.FrameViewHolder> {

    private List<AnimationFrame> mFrames = new ArrayList<>();
    private int mSelected = -1;
    private FrameListItemClickListener mListener;

    private final ItemTouchHelper mDragHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                      RecyclerView.ViewHolder target) {
                    moveFrame(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            });

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mDragHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paint_frame, parent, false);
        return new FrameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        holder.vTextNumber.setText(String.valueOf(position + 1));
        holder.itemView.setSelected(position == mSelected);
    }

    @Override
    public int getItemCount() {
        return mFrames.size();
    }

    /**
     * A new painting has no frame list (null), which gives an empty list.
     */
    public void setFrameList(List<AnimationFrame> frames) {
        mFrames = frames != null ? new ArrayList<>(frames) : new ArrayList<AnimationFrame>();
        Collections.sort(mFrames, new Comparator<AnimationFrame>() {
            @Override
            public int compare(AnimationFrame a, AnimationFrame b) {
                return a.getFrameOrder() - b.getFrameOrder();
            }
        });
        renumber();
        mSelected = mFrames.isEmpty() ? -1 : 0;
        notifyDataSetChanged();
    }

    public void setFrameListItemClickListener(FrameListItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Puts a copy of the selected frame right after it and selects the copy.
     */
    public void copySelectedFrame() {
        AnimationFrame selected = getItemSelected();
        if (selected == null) return;
        // deepCopy copies the stored string, so dot edits are written to it first.
        selected.unparseDataList();
        mFrames.add(mSelected + 1, selected.deepCopy());
        mSelected++;
        renumber();
        notifyDataSetChanged();
    }

    public void removeSelectedFrame() {
        if (getItemSelected() == null) return;
        mFrames.remove(mSelected);
        mSelected = Math.min(mSelected, mFrames.size() - 1);
        renumber();
        notifyDataSetChanged();
    }

    public AnimationFrame getItemSelected() {
        return mSelected >= 0 && mSelected < mFrames.size() ? mFrames.get(mSelected) : null;
    }

    /**
     * Puts an edited frame back in its place (the frame with the same frame_order), or adds it at
     * the end when it is new; either way it becomes the selected frame.
     */
    public void setFrame(AnimationFrame frame) {
        int position = frame.getFrameOrder();
        if (position >= 0 && position < mFrames.size()) {
            mFrames.set(position, frame);
        } else {
            mFrames.add(frame);
            position = mFrames.size() - 1;
        }
        mSelected = position;
        renumber();
        notifyDataSetChanged();
    }

    public List<AnimationFrame> getFrames() {
        return mFrames;
    }

    public void setSelected(int position) {
        if (position >= 0 && position < mFrames.size()) {
            mSelected = position;
            notifyDataSetChanged();
        }
    }

    /**
     * The selected position, or -1 when there are no frames.
     */
    public int getSelectedPosition() {
        return mSelected;
    }

    private void moveFrame(int from, int to) {
        AnimationFrame selected = getItemSelected();
        mFrames.add(to, mFrames.remove(from));
        mSelected = mFrames.indexOf(selected);
        renumber();
        notifyItemMoved(from, to);
        notifyItemRangeChanged(Math.min(from, to), Math.abs(from - to) + 1);
    }

    private void renumber() {
        for (int i = 0; i < mFrames.size(); i++) {
            mFrames.get(i).setFrameOrder(i);
        }
    }

    class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView vTextNumber;

        FrameViewHolder(View itemView) {
            super(itemView);
            vTextNumber = (TextView) itemView.findViewById(R.id.item_paint_frame_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.onItemClicked(getAdapterPosition());
            }
        }
    }
}
