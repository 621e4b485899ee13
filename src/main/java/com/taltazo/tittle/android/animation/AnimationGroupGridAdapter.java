/*
 * Feeds a RecyclerView grid of at most six cells that pages through animation groups. Cell 0 is a
 * "most recent" entry on page 0 and a previous-page button on later pages. Cell 5 is a next-page
 * button except on the last page. The remaining group cells show the group at startIdx + position
 * - 1. Button clicks move mCurrentPage and startIdx by one page of four groups and rebind all six
 * cells. Selection is tracked by group id, with SELECTED_RECENT marking the recent cell.
 */
package com.taltazo.tittle.android.animation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.utils.Prefs;

import java.util.List;

public class AnimationGroupGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_NORMAL = 1;
    private static final int ITEM_PREVIOUS = 2;
    private static final int ITEM_NEXT = 3;
    private static final int ITEM_RECENT = 4;

    private List<EmojiGroup> emojiGroups;
    private DatabaseHelper dbHelper;
    private Prefs prefs;


    /**
     * Index of the group shown in cell 1; it moves by 4 per page, in step with mCurrentPage.
     */
    private int startIdx;
    private int type;
    private int mCurrentPage;

    public static final int SELECTED_RECENT = -1;
    private final int[] colors = new int[]{
            R.color.theme_black_4,
            R.color.theme_black_2,
            R.color.theme_black_3,
            R.color.theme_black_3,
            R.color.theme_black_4,
            R.color.theme_black_5
    };

    /**
     * Group id whose cell is drawn selected; SELECTED_RECENT selects the recent cell instead.
     */
    private int mSelectedGroupId = SELECTED_RECENT;

    public AnimationGroupGridAdapter(DatabaseHelper dbHelper, int type) {
        this.dbHelper = dbHelper;
        this.type = type;
        prefs = Prefs.getInstance();
    }

    @Override
    public long getItemId(int position) {
        // getItem is null only where startIdx + position - 1 is -1, i.e. cell 0 while startIdx is
        // 0, and that cell's id falls back to its view type.
        return getItem(position) != null ? getItem(position).getId() : getItemViewType(position);
    }

    public int getPageCount() {
        // Returns the last page's index, not a count. 10 groups give ceil(10/4) - 1 = 2, so pages
        // 0–2; up to 5 groups fit on page 0 alone.
        return emojiGroups.size() <= 5 ? 0 : (int) Math.ceil(emojiGroups.size() / 4f) - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order: cell 0 on page 0 is RECENT, cell 0 on other pages is PREVIOUS, cell 5
        // is NEXT except on the last page, and every other cell is NORMAL.
        return mCurrentPage == 0 && position == 0 ? ITEM_RECENT : (position == 0 ? ITEM_PREVIOUS : (5 == position && mCurrentPage != getPageCount() ? ITEM_NEXT : ITEM_NORMAL));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_NORMAL || getItemViewType(position) == ITEM_RECENT) {
            EmojiGroupViewHolder viewHolder = (EmojiGroupViewHolder) holder;
            viewHolder.onBindViewHolder();
        } else {
            ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
            viewHolder.onBindViewHolder(getItemViewType(position));
        }
    }

    @Override
    public int getItemCount() {
        // More than 5 groups fill all six cells; otherwise there is one cell per group plus the
        // recent cell, e.g. 3 groups give 4.
        return emojiGroups == null ? 0 : (emojiGroups.size() <= 5 ? emojiGroups.size() + 1 : 6);
    }

    public EmojiGroup getItem(int position) {
        // header
        return getEmojiPositionInList(position) == -1 ? null : emojiGroups.get(getEmojiPositionInList(position));
    }

    public boolean isEmptyClicked(int position) {
        // True for group cells whose mapped index runs past the list. On the last page of 10
        // groups, cells 3–5 map to 10–12.
        return getItemViewType(position) == ITEM_NORMAL && getEmojiPositionInList(position) >= emojiGroups.size();
    }

    public boolean isNextClicked(int position) {
        return getItemViewType(position) == ITEM_NEXT;
    }

    public boolean isPreviousClicked(int position) {
        return getItemViewType(position) == ITEM_PREVIOUS;
    }

    public int getSelectedGroupId() {
        return mSelectedGroupId;
    }

    public void setSelectedByGroupId(int groupId) {
        mSelectedGroupId = groupId;
        notifyDataSetChanged();
    }

    public void refreshData(List<EmojiGroup> data) {
        // A null list is ignored and the old data kept; until the first non-null call,
        // getItemCount returns 0.
        if (data != null) {
            this.emojiGroups = data;
            notifyDataSetChanged();
        }
    }

    private int getNumOfRow() {
        // More than 3 cells are split over two rows.
        return getItemCount() > 3 ? 2 : 1;
    }

    private int getEmojiPositionInList(int position) {
        return startIdx + position - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_group_in_grid, parent, false);
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        // Each cell gets the parent's height divided by the row count, minus the parent's vertical
        // margins and padding. The cast above requires the parent's layout params to be
        // MarginLayoutParams.
        itemView.getLayoutParams().height = parent.getHeight() / getNumOfRow() - vlp.topMargin - vlp.bottomMargin - parent.getPaddingTop() - parent.getPaddingBottom();
        return viewType == ITEM_NORMAL || viewType == ITEM_RECENT ? new EmojiGroupViewHolder(itemView) : new ButtonViewHolder(itemView, viewType);
    }

    private class EmojiGroupViewHolder extends RecyclerView.ViewHolder{
        private TextView vTextGroupName;

        EmojiGroupViewHolder(View view){
            super(view);

            vTextGroupName = (TextView) view.findViewById(R.id.item_emoji_group_name);
        }

        void onBindViewHolder() {
            if (getItemViewType() == ITEM_RECENT) {
                vTextGroupName.setText(R.string.emoji_most_recent);
                vTextGroupName.setSelected(mSelectedGroupId == SELECTED_RECENT);
            } else {
                // Group cells past the end of the list get empty text, and isShouldSelected
                // rejects them.
                int newPosition = getEmojiPositionInList(getAdapterPosition());
                if (newPosition < emojiGroups.size()) {
                    vTextGroupName.setText(emojiGroups.get(newPosition).getName());
                } else {
                    vTextGroupName.setText("");
                }
                boolean shouldSelected = isShouldSelected(newPosition);
                vTextGroupName.setSelected(shouldSelected);
            }
            // The color follows the cell position modulo 6, so each of the six cells keeps its
            // color across pages.
            vTextGroupName.setBackgroundColor(itemView.getResources().getColor(colors[getAdapterPosition() % 6]));
        }

        private boolean isShouldSelected(int newPosition) {
            return newPosition >= 0
                    && newPosition < emojiGroups.size()
                    && emojiGroups.get(newPosition).getId() == AnimationGroupGridAdapter.this.mSelectedGroupId;
        }

    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView vTextControl;
        private int itemType;

        ButtonViewHolder(View view, int itemType){
            super(view);
            this.itemType = itemType;
            vTextControl = (TextView) view.findViewById(R.id.item_emoji_group_name);
            // This numeric text is replaced when onBindViewHolder sets the next or previous label.
            vTextControl.setText(String.valueOf(itemType));
            vTextControl.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

        void onBindViewHolder(int itemType) {
            vTextControl.setVisibility(View.VISIBLE);
            if (itemType == ITEM_NEXT) {
                vTextControl.setText(R.string.animation_group_next);
            } else if (itemType == ITEM_PREVIOUS) {
                vTextControl.setText(R.string.animation_group_previous);
            }

            vTextControl.setBackgroundColor(itemView.getResources().getColor(colors[getAdapterPosition() % 6]));
        }

        @Override
        public void onClick(final View view) {
            // Any button that is not NEXT pages back; both branches move startIdx by the four
            // group cells of a page.
            if (itemType == ITEM_NEXT) {
                ++mCurrentPage;
                startIdx += 4;
            } else {
                --mCurrentPage;
                startIdx -= 4;
            }
            // All six cells are rebound, because their view types and mapped groups all depend on
            // the new page.
            notifyItemRangeChanged(0, 6);
        }
    }

}
