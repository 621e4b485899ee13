/*
 * Feeds a RecyclerView a fixed set of timer actions, built once in the constructor from a list of
 * action codes, and keeps at most one of them selected. Each holder binds its own view from state
 * the adapter shares with it: the action list and mLastSelectedPosition. A click moves or clears
 * the selection and asks the RecyclerView to rebind the affected rows so their selected look
 * updates. It then reports the clicked action code to the grid listener, which is a
 * SimpleTimerGridListener until setGridListener replaces it.
 */
package com.taltazo.tittle.android.timer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.listener.SimpleTimerGridListener;
import com.taltazo.tittle.android.timer.listener.TimerGridListener;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.support.utils.ViewDisplayUtils;
import com.taltazo.tittle.support.view.recyclerview.SquareItemView;

import java.util.ArrayList;
import java.util.List;

public class TimerGridAdapter extends RecyclerView.Adapter<TimerGridAdapter.TimerActionViewHolder> {
    
    // list of defined actions in order of how they appear on the grid
    private static int[] actionList;
    private TimerGridListener mGridListener;
    private List<TimerAction> mActions;
    /**
     * Index into mActions of the selected item, or NO_POSITION when nothing is selected; every
     * holder reads it when it binds.
     */
    private int mLastSelectedPosition = RecyclerView.NO_POSITION;
    
    public TimerGridAdapter() {
        // The order of these codes is the order of items in the grid, and each code becomes one
        // TimerAction, so the grid shows five items.
        actionList = new int[]{1, 0, 2, 4, 5};
        // initial data
        mActions = new ArrayList<TimerAction>();
        for (int action : actionList) {
            mActions.add(TimerAction.newInstance(action));
        }
        // A listener is in place from the start, so onClick has one to call even if
        // setGridListener is never used.
        mGridListener = new SimpleTimerGridListener();
    }
    
    public void setGridListener(TimerGridListener gridListener) {
        mGridListener = gridListener;
    }

    @Override
    public long getItemId(int position) {
        return mActions.get(position).hashCode();
    }

    public TimerAction getSelectedItem() {
        // Null while no item is selected (mLastSelectedPosition is NO_POSITION).
        return mLastSelectedPosition == RecyclerView.NO_POSITION ? null : mActions.get(mLastSelectedPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the action code itself, so each action gets its own view type, even
        // though onCreateViewHolder inflates the same layout for all of them.
        return mActions.get(position).getAction();
    }

    @Override
    public TimerActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timer_action_type, parent, false);
        return new TimerActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimerActionViewHolder holder, int position) {
        // The position argument is not passed on; the holder reads its own getAdapterPosition
        // instead.
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        return mActions == null ? 0 : mActions.size();
    }
    
    class TimerActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        @BindView(R.id.item_timer_container)
        SquareItemView vImageContainer;
        @BindView(R.id.item_timer_thumb)
        ImageView vImageThumb;
        @BindView(R.id.item_timer_select_status)
        ImageView vImageSelectStatus;
        @BindView(R.id.item_timer_name)
        TextView vTextName;

        TimerActionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        void onBindViewHolder() {
            // The thumbnail and name come from the TimerAction at this holder's current adapter
            // position.
            vImageThumb.setImageResource( mActions.get(getAdapterPosition()).getDrawableResId() );
            vTextName.setText( mActions.get(getAdapterPosition()).getNameResId() );

            // Each bind recomputes the selected look, so a recycled view does not keep the look of
            // the item it showed before.
            setViewSelected( mLastSelectedPosition == getAdapterPosition() ); 
        }

        /**
         * This implementation adds behaviour so that when you click an already selected item,
         * it will be unselected
         */
        @Override
        public void onClick(View v) {
            // The old position is kept so its row can be rebound after the field changes. For
            // example, with item 1 selected, clicking item 3 sets the selection to 3 and rebinds
            // rows 1 and 3. Clicking item 3 again sets it to NO_POSITION and rebinds only row 3.
            int prevSelectedPos = mLastSelectedPosition;
            if (mLastSelectedPosition != getAdapterPosition()) {
                mLastSelectedPosition = getAdapterPosition();
                notifyItemChanged(prevSelectedPos);
                notifyItemChanged(mLastSelectedPosition);
            } else {
                mLastSelectedPosition = RecyclerView.NO_POSITION;
                notifyItemChanged(prevSelectedPos);
            }
            // The listener gets the action code on every click, whether that click selected or
            // deselected the item.
            mGridListener.onActionClicked(mActions.get(getAdapterPosition()).getAction());
        }
        
        private void setViewSelected(boolean isSelected) {
            // The name text and the whole item view both take the selected state.
            vTextName.setSelected(isSelected);
            itemView.setSelected(isSelected);

            if(isSelected){
                vImageSelectStatus.setVisibility(View.VISIBLE);
                // A selected row animates its container's shadow from 0 to 20, and an unselected
                // row animates it from 20 back to 0. The animation starts on every bind, not only
                // when the state changes.
                ViewDisplayUtils.onCreateShadowAnimator(vImageContainer, 0, 20).start();
            } else {
                vImageSelectStatus.setVisibility(View.INVISIBLE);
                ViewDisplayUtils.onCreateShadowAnimator(vImageContainer, 20, 0).start();
            }
            
        }

    } // END class TimerActionViewHolder

}
