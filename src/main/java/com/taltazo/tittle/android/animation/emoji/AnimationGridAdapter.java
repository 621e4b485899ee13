/*
 * Fills a RecyclerView grid with a group's emoji animations, each cell showing a thumbnail and a
 * capitalised name, and marks one chosen animation. The list comes from the database through
 * setGroupId or directly through updateAnimation, and it stays empty until one of them supplies a
 * non-null list. The selection is held as an animation reference and matched by id and group id.
 * setSelectedByAnimation and showSpinner both redraw every cell. While the spinner flag is set,
 * the selected cell shows a progress spinner over a greyed thumbnail instead of its raised, ticked
 * state.
 */
package com.taltazo.tittle.android.animation.emoji;

import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.taltazo.tittle.support.view.recyclerview.SquareItemView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AnimationGridAdapter extends RecyclerView.Adapter<AnimationGridAdapter.AnimationViewHolder> {
    // Keeps track of which animation is being selected
    private EmojiAnimation mSelectedAnimation;
    /**
     * Only affects the selected cell; other cells never show the spinner.
     */
    private boolean showSpinner = false;
    private List<EmojiAnimation> animations;
    private DatabaseHelper dbHelper;

    public AnimationGridAdapter(DatabaseHelper dbHelper, int groupId, int type) {
        super();
        this.dbHelper = dbHelper;
    }

    public void showSpinner(boolean showSpinner) {
        this.showSpinner = showSpinner;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The animation's id serves as the item id; it is read straight from the list, so the
        // position must be in range.
        return animations.get(position).getId();
    }

    @Override
    public AnimationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_emoji_animation_in_grid, parent, false);
        return new AnimationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnimationViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    class AnimationViewHolder extends RecyclerView.ViewHolder {
        //Provide a reference to the views for each data item
        private ImageView vImageThumb;
        private ImageView vImageSelectStatus;
        private TextView vTextName;
        private SquareItemView vImageContainer;
        private ProgressBar vLoadingSpinner;

        // This method defines the constructor for the AnimationViewHolder class
        AnimationViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can
            // be used to access the context from any ViewHolder instance.
            super(itemView);

            vImageThumb = (ImageView) itemView.findViewById(R.id.item_emoji_animation_thumb);
            vImageSelectStatus = (ImageView) itemView.findViewById(R.id.item_emoji_animation_selected_status);
            vTextName = (TextView) itemView.findViewById(R.id.item_emoji_animation_name);
            vImageContainer = (SquareItemView) itemView.findViewById(R.id.item_animation_container);
            vLoadingSpinner = (ProgressBar) itemView.findViewById(R.id.item_emoji_animation_spinner);
        }

        void onBindViewHolder(int position) {
            // A null list or null entry leaves the recycled view as it was last bound.
            if (animations != null && animations.get(position) != null) {
                String imagePath = animations.get(position).getImage();
                if ( !TextUtils.isEmpty(imagePath)) {
                    // A missing or empty image path falls back to the bundled default emoji
                    // drawable.
                    Picasso.with(vImageThumb.getContext()).load(imagePath).into(vImageThumb);
                } else {
                    Picasso.with(vImageThumb.getContext()).load(R.drawable.my_emoji).into(vImageThumb);
                }
                vTextName.setText(capitalize(animations.get(position).getName()));

                boolean selected = false;

                // Matching needs both id and group id, so an animation with the same id in another
                // group is not marked.
                if (mSelectedAnimation != null &&
                        animations.get(position).getId() == mSelectedAnimation.getId() &&
                        animations.get(position).getGroupId() == mSelectedAnimation.getGroupId()) {
                    selected = true;
                }

                // Spinner shows on the selected item while showSpinner is set
                if (selected) {
                    if (showSpinner) {
                        vLoadingSpinner.setVisibility(View.VISIBLE);
                        // The thumbnail is tinted a mid grey while loading.
                        vImageThumb.setColorFilter(Color.argb(255, 155, 155, 155));
                    } else {
                        vLoadingSpinner.setVisibility(View.GONE);
                        vImageThumb.clearColorFilter();

                        vImageSelectStatus.setVisibility(View.VISIBLE);

                        // Raising the container by 20 lifts the selected cell above its
                        // neighbours.
                        ViewCompat.setTranslationZ(vImageContainer, 20f);
                        ViewCompat.setElevation(vImageContainer, 20f);

                    }
                } else {
                    // Every property the selected branch changes is reset here, since holders are
                    // recycled and may still carry a previous selection.
                    vImageSelectStatus.setVisibility(View.GONE);

                    ViewCompat.setTranslationZ(vImageContainer, 0f);
                    ViewCompat.setElevation(vImageContainer, 0f);

                    vLoadingSpinner.setVisibility(View.GONE);
                    vImageThumb.clearColorFilter();
                }
                vImageContainer.setSelected(selected);
                vTextName.setSelected(selected);
            }
        }

        /**
         * Capitalise first character
         */
        private String capitalize(final String line) {
            // For example "smile" becomes "Smile"; an empty name is returned unchanged.
            return line.length() > 0 ? Character.toUpperCase(line.charAt(0)) + line.substring(1) : line;
        }
    }

    @Override
    public int getItemCount() {
        return animations == null ? 0 : animations.size();
    }

    /**
     * Return the position for the item selected
     *
     * @return int
     */
    public int getSelected() {
        // Returns -1 when nothing is selected or the selected animation is not in the current
        // list, for instance after switching to another group.
        if (mSelectedAnimation != null) {
            for (int i = 0; i < animations.size(); i++) {
                if (animations.get(i).getId() == mSelectedAnimation.getId() &&
                        animations.get(i).getGroupId() == mSelectedAnimation.getGroupId()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public EmojiAnimation getItem(int position) {
        // Out-of-range positions, including -1 from getSelected, give null instead of throwing.
        return position < animations.size() && position >= 0 ? animations.get(position) : null;
    }

    public void updateAnimation(List<EmojiAnimation> animationList) {
        // A null list is ignored, so the grid keeps showing the previous animations.
        if (animationList != null) {
            this.animations = animationList;
            notifyDataSetChanged();
        }
    }

    public void setGroupId(int currentId) {
        // Reads the group's rows from the database on the calling thread.
        updateAnimation(dbHelper.getEmojiAnimationByGroupId(currentId));
    }

    /**
     * Used for pre-select animation, and mark it
     */
    public void setSelectedByAnimation(EmojiAnimation emojiAnimation) {
        // Stores the reference and redraws all cells so the old selection is cleared and the new
        // one is marked.
        mSelectedAnimation = emojiAnimation;
        notifyDataSetChanged();
    }
}
