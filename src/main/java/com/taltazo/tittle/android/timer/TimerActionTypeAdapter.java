/*
 * Shows timer actions in a RecyclerView, one row per action, and picks a holder subclass from each
 * action's integer type. Every holder inflates the same item_timer layout, and each subclass fills
 * or hides the parts its type uses. The holders are inner classes that read the adapter's
 * mTimerActions, mHelper and mListener directly, and they index the list with
 * getAdapterPosition(). Callers change the list through addTimerActions, remove and clear, each of
 * which sends the matching notification; taps on a row go to mListener.
 */
package com.taltazo.tittle.android.timer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.timer.listener.SimpleTimerFragmentListener;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerActionUtils;
import com.taltazo.tittle.android.timer.model.TimerAnimationAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerWeatherAction;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class TimerActionTypeAdapter extends RecyclerView.Adapter<TimerActionTypeAdapter.TimerActionViewHolder> {

    /**
     * Indexed Sunday = 0 to Saturday = 6; showRepeatWeekday pairs index i with bit i of the
     * action's BitSet, so this order must match how those bits are set.
     */
    private static final int[] WEEKDAY_RES_ID = {
            R.string.item_timer_action_repeat_sun,
            R.string.item_timer_action_repeat_mon,
            R.string.item_timer_action_repeat_tue,
            R.string.item_timer_action_repeat_wed,
            R.string.item_timer_action_repeat_thur,
            R.string.item_timer_action_repeat_fri,
            R.string.item_timer_action_repeat_sat
    };

    private DatabaseHelper mHelper;
    /**
     * Starts as a SimpleTimerFragmentListener so taps have a receiver before
     * setTimerFragmentListener is called; the setter stores whatever it is given.
     */
    private TimerFragmentListener mListener;
    private List<TimerAction> mTimerActions;

    private static final String TAG = TimerActionTypeAdapter.class.getSimpleName();

    public TimerActionTypeAdapter(DatabaseHelper helper) {
        mHelper = helper;
        mListener = new SimpleTimerFragmentListener();
        mTimerActions = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        // The id is the action's int hashCode widened to long, so two actions with equal hashes
        // share an id.
        return mTimerActions.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // The action's type code is used as the view type and arrives in onCreateViewHolder as
        // viewType.
        return mTimerActions.get(position).getAction();
    }

    @Override
    public TimerActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_timer, parent, false);
        TimerActionViewHolder holder;
        // view type is the action type of the timer action
        switch (viewType) {
            // 1 is lamp, 0 is switch-off, 2 and 4 are animation and 5 is weather; any other code,
            // 3 included, throws, so a new action type needs a case here. Each holder's bind casts
            // the action to its own model class, so the type code must agree with the object's
            // class.
            case 1:
                holder = new TimerLampActionViewHolder(itemView);
                break;
            case 0:
                holder = new TimerSwitchOffActionViewHolder(itemView);
                break;
            case 2:
                holder = new TimerAnimationViewHolder(itemView);
                break;
            case 5:
                holder = new TimerWeatherActionViewHolder(itemView);
                break;
            case 4:
                holder = new TimerAnimationViewHolder(itemView);
                break;
            default:
                throw new RuntimeException("Unknown viewType: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(TimerActionViewHolder holder, int position) {
        // The position argument is dropped; the holder finds its action through
        // getAdapterPosition() instead.
        holder.onBindViewHolder();
    }

    @Override
    public int getItemCount() {
        return mTimerActions != null ? mTimerActions.size() : 0;
    }

    public void setTimerFragmentListener(TimerFragmentListener listener) {
        mListener = listener;
    }

    /**
     * notifyDataSetChanged redraws every row with no per-item animation.
     */
    public void clear() {
        mTimerActions.clear();
        notifyDataSetChanged();
    }

    /**
     * Updates by uid: each stored entry whose uid equals the new one is replaced in place and its
     * row is refreshed; if none match, the action is appended. With uids [a, b], adding b replaces
     * index 1 and calls notifyItemChanged(1); adding c appends and calls notifyItemInserted(2).
     * Every stored action's getUid() must be non-null, or the comparison throws.
     */
    public void addTimerActions(TimerAction timerAction) {
        boolean hasUpdate = false;
        for (int i = 0; i < mTimerActions.size(); i++) {
            Log.d(TAG,"TimerAction List uid: " + mTimerActions.get(i).getUid()
            + ", add TimerAction uid: " + timerAction.getUid());
            // The loop does not stop at the first match, so every entry with that uid is
            // overwritten with the same object.
            if (mTimerActions.get(i).getUid().equals(timerAction.getUid())) {
                mTimerActions.set(i,timerAction);
                hasUpdate = true;
                notifyItemChanged(i);
            }
        }
        if (!hasUpdate) {
            mTimerActions.add(timerAction);
            notifyItemInserted(mTimerActions.size()-1);
        }
    }

    /**
     * An index outside 0..size-1 makes List.remove throw before any notification is sent.
     */
    public void remove(int position) {
        mTimerActions.remove(position);
        notifyItemRemoved(position);
    }

    public TimerAction getItem(int position) {
        // Positions at or past the end throw here; a negative position passes this check and fails
        // in List.get instead.
        if (position >= mTimerActions.size())
            throw new RuntimeException("position is out of index");
        else
            return mTimerActions.get(position);
    }

    /**
     * Subclasses override onBindViewHolder, call super first for the name, switch and repeat-mode
     * views, then fill their own views.
     */
    abstract class TimerActionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_action_name)
        AutoResizeTextView vTextAction;

        @BindView(R.id.item_action_switch)
        ImageView vImageActionSwitch;

        @BindView(R.id.item_timer_action_delete)
        ImageView vBtnItemDelete;

        @BindView(R.id.item_timer_repeat_mode)
        LinearLayout vHolderRepeatMode;

        @BindView(R.id.item_timer_detail_btn)
        LinearLayout vBtnDetail;

        TimerActionViewHolder(View itemView) {

            super(itemView);
            // ButterKnife.bind picks the binding for the runtime class of this, so the subclass
            // fields are filled here, before the subclass constructor body runs. That is why the
            // subclass constructors can use vTextIntensity right after super(). An initializer on
            // those fields would run after this call and overwrite the bound views.
            ButterKnife.bind(this, itemView);

            // Each listener looks up the action at click time through getAdapterPosition(), so it
            // follows the item's current place in the list rather than where it was first bound. A
            // row whose place is pending (NO_POSITION, e.g. while the list reloads) ignores taps.
            vImageActionSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onTimerActionSwitch(mTimerActions.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            vBtnItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onTimerActionRemoved(mTimerActions.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            vBtnDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onTimerActionDetailClicked(mTimerActions.get(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * Sets the name and copies isEnabled() into the selected state of the name and switch
         * image, then rebuilds the repeat labels.
         */
        void onBindViewHolder() {
            vTextAction.setText(mTimerActions.get(getAdapterPosition()).getDisplayAction(
                    itemView.getContext(), mHelper));
            vTextAction.setSelected(mTimerActions.get(getAdapterPosition()).isEnabled());
            vImageActionSwitch.setSelected(mTimerActions.get(getAdapterPosition()).isEnabled());
            showRepeatMode();
        }

        private void showRepeatMode() {
            // Holders are recycled, so the container is emptied first; without this, labels from
            // the previously bound action would pile up.
            vHolderRepeatMode.removeAllViews();
            // Mode 2 adds one every-day label, mode 3 adds seven weekday labels, and any other
            // mode leaves the container empty.
            switch (mTimerActions.get(getAdapterPosition()).getRepeatMode()) {
                case 2:
                    TextView vTextView = onCreateRepeatModeTextView(
                            itemView.getContext().getString(
                            R.string.item_timer_repeat_mode,
                            itemView.getContext().getString(R.string.timer_action_repeat_every_day)
                    ));
                    vTextView.setSelected(mTimerActions.get(getAdapterPosition()).isEnabled());
                    vHolderRepeatMode.addView(vTextView);
                    break;
                case 3:
                    showRepeatWeekday();
                    break;
                default:
                    break;
            }
        }

        private void showRepeatWeekday() {
            // All seven labels are always added; label i is selected only when bit i is set and
            // the action is enabled. For example, bits {1, 3} on an enabled action select Mon and
            // Wed, and the same bits on a disabled action select none.
            BitSet bitset = mTimerActions.get(getAdapterPosition()).getBitSet();
            for (int i = 0; i < WEEKDAY_RES_ID.length; i++) {
                TextView vTextView = onCreateRepeatModeTextView(
                        itemView.getContext().getString(WEEKDAY_RES_ID[i]));
                vTextView.setSelected(bitset.get(i)
                        && mTimerActions.get(getAdapterPosition()).isEnabled());
                vHolderRepeatMode.addView(vTextView);
            }
        }

        @NonNull
        private TextView onCreateRepeatModeTextView(String text) {
            // Uses a colour state list, so the selected flag set by the callers changes the
            // label's colour.
            TextView vTextView = new TextView(itemView.getContext());
            vTextView.setTextColor(ContextCompat.getColorStateList(
                    itemView.getContext(), R.color.text_color_item_timer));
            // getDimension already returns pixels, so the unit is PX and the size is not scaled
            // twice.
            vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    itemView.getContext().getResources().getDimension(R.dimen.text_size_default));
            vTextView.setText(text);
            return vTextView;
        }
    }

    /**
     * Row for type 1. It adds intensity, colour swatch and start and end date-time to the shared
     * views.
     */
    class TimerLampActionViewHolder extends TimerActionViewHolder {

        @BindView(R.id.timer_setup_date_start)
        AutoResizeTextView vTextDateStart;

        @BindView(R.id.timer_setup_time_start)
        AutoResizeTextView vTextTimeStart;

        @BindView(R.id.timer_setup_date_end)
        AutoResizeTextView vTextDateEnd;

        @BindView(R.id.timer_setup_time_end)
        AutoResizeTextView vTextTimeEnd;

        @BindView(R.id.timer_setup_datetime_start)
        LinearLayout vLayoutDatetimeStart;

        @BindView(R.id.timer_setup_datetime_end)
        LinearLayout vLayoutDatetimeEnd;

        @BindView(R.id.item_timer_lamp_intensity)
        TextView vTextIntensity;

        @BindView(R.id.item_timer_lamp_color)
        ImageView vImageLampColor;

        @BindView(R.id.timer_setup_start_to_end_image)
        ImageView vImageStartEndDivider;

        TimerLampActionViewHolder(View view) {
            super(view);
            // Made visible once here; bind never changes the visibility of these two views.
            vTextIntensity.setVisibility(View.VISIBLE);
            vImageLampColor.setVisibility(View.VISIBLE);
        }

        @Override
        void onBindViewHolder() {
            super.onBindViewHolder();
            TimerLampAction timerLampAction = (TimerLampAction) mTimerActions.get(getAdapterPosition());
            vImageActionSwitch.setImageResource(timerLampAction.getDrawableResId());
            // Intensity runs 0–255 and is shown as a truncated percent: 128 gives (128 / 255f) *
            // 100 = 50.19…, cast to 50, and 255 gives 100.
            vTextIntensity.setText(itemView.getContext().getString(R.string.item_timer_lamp_intensity,
                    (int) ((timerLampAction.getIntensity() / 255f) * 100)));
            // getColor() must be hex digits without '#', for example "FF8800" or "80FF8800";
            // Color.parseColor throws IllegalArgumentException for anything else.
            vImageLampColor.setColorFilter(Color.parseColor("#" + timerLampAction.getColor()));
            // The start block is filled and shown only when a start date exists, else hidden.
            if (timerLampAction.getStartDate() != null) {
                vTextDateStart.setText(
                        TimerActionUtils.getDisplayDate(itemView.getContext(), timerLampAction.getStartDate())
                );
                vTextTimeStart.setText(
                        TimerActionUtils.getTimeInHHMM(itemView.getContext(), timerLampAction.getStartDate())
                );
                vLayoutDatetimeStart.setVisibility(View.VISIBLE);
            } else {
                vLayoutDatetimeStart.setVisibility(View.GONE);
            }

            // A whole-day action hides the divider and the end block; otherwise both are shown and
            // filled from getEndDate().
            if (!timerLampAction.isWholeDay()) {
                vImageStartEndDivider.setVisibility(View.VISIBLE);
                vTextDateEnd.setText(
                        TimerActionUtils.getDisplayDate(itemView.getContext(), timerLampAction.getEndDate())
                );
                vTextTimeEnd.setText(
                        TimerActionUtils.getTimeInHHMM(itemView.getContext(), timerLampAction.getEndDate())
                );
                vLayoutDatetimeEnd.setVisibility(View.VISIBLE);
            } else {
                vImageStartEndDivider.setVisibility(View.GONE);
                vLayoutDatetimeEnd.setVisibility(View.GONE);
            }

            // Date texts show only for repeat mode 0; otherwise INVISIBLE hides them but keeps
            // their space, so the time texts do not shift.
            if (timerLampAction.getRepeatMode() == 0) {
                vTextDateStart.setVisibility(View.VISIBLE);
                vTextDateEnd.setVisibility(View.VISIBLE);
            } else {
                vTextDateStart.setVisibility(View.INVISIBLE);
                vTextDateEnd.setVisibility(View.INVISIBLE);
            }

            // Selected state is reset on every bind so a recycled view never keeps the previous
            // row's state.
            vTextDateStart.setSelected(timerLampAction.isEnabled());
            vTextTimeStart.setSelected(timerLampAction.isEnabled());
            vTextDateEnd.setSelected(timerLampAction.isEnabled());
            vTextTimeEnd.setSelected(timerLampAction.isEnabled());
            vTextIntensity.setSelected(timerLampAction.isEnabled());

        }
    }

    /**
     * Row for type 5. It uses the same date-time rules as the lamp row, with a fixed weather icon
     * and no colour swatch.
     */
    protected class TimerWeatherActionViewHolder extends TimerActionViewHolder {

        @BindView(R.id.timer_setup_date_start)
        AutoResizeTextView vTextDateStart;

        @BindView(R.id.timer_setup_time_start)
        AutoResizeTextView vTextTimeStart;

        @BindView(R.id.timer_setup_date_end)
        AutoResizeTextView vTextDateEnd;

        @BindView(R.id.timer_setup_time_end)
        AutoResizeTextView vTextTimeEnd;

        @BindView(R.id.timer_setup_datetime_start)
        LinearLayout vLayoutDatetimeStart;

        @BindView(R.id.timer_setup_datetime_end)
        LinearLayout vLayoutDatetimeEnd;

        @BindView(R.id.item_timer_lamp_intensity)
        TextView vTextIntensity;

        @BindView(R.id.timer_setup_start_to_end_image)
        ImageView vImageStartEndDivider;

        public TimerWeatherActionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void onBindViewHolder() {
            super.onBindViewHolder();
            TimerWeatherAction timerAction = (TimerWeatherAction) mTimerActions.get(getAdapterPosition());
            vImageActionSwitch.setImageResource(R.drawable.timer_weather_on);
            // Disabled actions get a theme_black_23 SRC_ATOP tint; the enabled branch must clear
            // it, since a recycled holder may still carry the tint from a disabled row.
            if (!timerAction.isEnabled()) {
                vImageActionSwitch.setColorFilter(ContextCompat.getColor(itemView.getContext(),
                        R.color.theme_black_23), PorterDuff.Mode.SRC_ATOP);
            } else {
                vImageActionSwitch.clearColorFilter();
            }
            // Same 0–255 to percent conversion as the lamp row; this holder leaves the intensity
            // view's visibility as the layout sets it.
            vTextIntensity.setText(itemView.getContext().getString(R.string.item_timer_lamp_intensity,
                    (int) ((timerAction.getIntensity() / 255f) * 100)));

            if (timerAction.getStartDate() != null) {
                vTextDateStart.setText(
                        TimerActionUtils.getDisplayDate(itemView.getContext(), timerAction.getStartDate())
                );
                vTextTimeStart.setText(
                        TimerActionUtils.getTimeInHHMM(itemView.getContext(), timerAction.getStartDate())
                );
                vLayoutDatetimeStart.setVisibility(View.VISIBLE);
            } else {
                vLayoutDatetimeStart.setVisibility(View.GONE);
            }

            if (!timerAction.isWholeDay()) {
                vImageStartEndDivider.setVisibility(View.VISIBLE);
                vTextDateEnd.setText(
                        TimerActionUtils.getDisplayDate(itemView.getContext(), timerAction.getEndDate())
                );
                vTextTimeEnd.setText(
                        TimerActionUtils.getTimeInHHMM(itemView.getContext(), timerAction.getEndDate())
                );
                vLayoutDatetimeEnd.setVisibility(View.VISIBLE);
            } else {
                vImageStartEndDivider.setVisibility(View.GONE);
                vLayoutDatetimeEnd.setVisibility(View.GONE);
            }

            if (timerAction.getRepeatMode() == 0) {
                vTextDateStart.setVisibility(View.VISIBLE);
                vTextDateEnd.setVisibility(View.VISIBLE);
            } else {
                vTextDateStart.setVisibility(View.INVISIBLE);
                vTextDateEnd.setVisibility(View.INVISIBLE);
            }

            vTextDateStart.setSelected(timerAction.isEnabled());
            vTextTimeStart.setSelected(timerAction.isEnabled());
            vTextDateEnd.setSelected(timerAction.isEnabled());
            vTextTimeEnd.setSelected(timerAction.isEnabled());
            vTextIntensity.setSelected(timerAction.isEnabled());
        }
    }

    /**
     * Used for types 2 and 4. It shows the action's emoji animation image as the switch icon.
     */
    class TimerAnimationViewHolder extends TimerActionViewHolder {

        @BindView(R.id.timer_setup_date_start)
        AutoResizeTextView vTextDateStart;

        @BindView(R.id.timer_setup_time_start)
        AutoResizeTextView vTextTimeStart;

        @BindView(R.id.timer_setup_date_end)
        AutoResizeTextView vTextDateEnd;

        @BindView(R.id.timer_setup_time_end)
        AutoResizeTextView vTextTimeEnd;

        @BindView(R.id.timer_setup_datetime_start)
        LinearLayout vLayoutDatetimeStart;

        @BindView(R.id.timer_setup_datetime_end)
        LinearLayout vLayoutDatetimeEnd;

        @BindView(R.id.item_timer_lamp_intensity)
        TextView vTextIntensity;

        @BindView(R.id.timer_setup_start_to_end_image)
        ImageView vImageStartEndDivider;

        TimerAnimationViewHolder(View itemView) {
            super(itemView);
            // Hidden once here; bind still writes the intensity text, but the view stays GONE.
            vTextIntensity.setVisibility(View.GONE);
        }

        @Override
        void onBindViewHolder() {
            super.onBindViewHolder();
            TimerAnimationAction timerAction = (TimerAnimationAction) mTimerActions.get(getAdapterPosition());
            EmojiAnimation animation = mHelper.getEmojiAnimation(timerAction.getAnimationId());
            // If the helper finds no animation, the icon is not reloaded and keeps what it showed
            // last; an empty image path loads the my_emoji drawable instead.
            if (animation != null) {
                String path = animation.getImage();
                if (!TextUtils.isEmpty(path)) {
                    Picasso.with(itemView.getContext()).load(path).into(vImageActionSwitch);
                } else {
                    Picasso.with(itemView.getContext()).load(R.drawable.my_emoji).into(vImageActionSwitch);
                }
            }
            // The ImageView keeps this filter, so it also covers the image Picasso sets when its
            // load finishes.
            if (!timerAction.isEnabled()) {
                vImageActionSwitch.setColorFilter(ContextCompat.getColor(itemView.getContext(),
                        R.color.theme_black_23), PorterDuff.Mode.SRC_ATOP);
            } else {
                vImageActionSwitch.clearColorFilter();
            }
            vTextIntensity.setText(itemView.getContext().getString(R.string.item_timer_lamp_intensity,
                    (int) ((timerAction.getIntensity() / 255f) * 100)));

            if (timerAction.getStartDate() != null) {
                vTextDateStart.setText(
                        TimerActionUtils.getDisplayDate(itemView.getContext(), timerAction.getStartDate())
                );
                vTextTimeStart.setText(
                        TimerActionUtils.getTimeInHHMM(itemView.getContext(), timerAction.getStartDate())
                );
                vLayoutDatetimeStart.setVisibility(View.VISIBLE);
            } else {
                vLayoutDatetimeStart.setVisibility(View.GONE);
            }

            if (!timerAction.isWholeDay()) {
                vImageStartEndDivider.setVisibility(View.VISIBLE);
                vTextDateEnd.setText(
                        TimerActionUtils.getDisplayDate(itemView.getContext(), timerAction.getEndDate())
                );
                vTextTimeEnd.setText(
                        TimerActionUtils.getTimeInHHMM(itemView.getContext(), timerAction.getEndDate())
                );
                vLayoutDatetimeEnd.setVisibility(View.VISIBLE);
            } else {
                vImageStartEndDivider.setVisibility(View.GONE);
                vLayoutDatetimeEnd.setVisibility(View.GONE);
            }

            if (timerAction.getRepeatMode() == 0) {
                vTextDateStart.setVisibility(View.VISIBLE);
                vTextDateEnd.setVisibility(View.VISIBLE);
            } else {
                vTextDateStart.setVisibility(View.INVISIBLE);
                vTextDateEnd.setVisibility(View.INVISIBLE);
            }

            vTextDateStart.setSelected(timerAction.isEnabled());
            vTextTimeStart.setSelected(timerAction.isEnabled());
            vTextDateEnd.setSelected(timerAction.isEnabled());
            vTextTimeEnd.setSelected(timerAction.isEnabled());
            vTextIntensity.setSelected(timerAction.isEnabled());

        }
    }

    /**
     * Row for type 0. It shows a single point in time in the start date and time slots of the
     * shared layout.
     */
    class TimerSwitchOffActionViewHolder extends TimerActionViewHolder {

        @BindView(R.id.timer_setup_date_start)
        AutoResizeTextView vTextDate;

        @BindView(R.id.timer_setup_time_start)
        AutoResizeTextView vTextTime;

        @BindView(R.id.timer_setup_start_to_end_image)
        ImageView vImageStartEndArrow;

        TimerSwitchOffActionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void onBindViewHolder() {
            super.onBindViewHolder();

            TimerAction timerAction = mTimerActions.get(getAdapterPosition());
            // Both texts come from getEndDate(), and they are shown through the start-slot views
            // the binding mapped vTextDate and vTextTime to.
            vTextDate.setText(TimerActionUtils.getDisplayDate(itemView.getContext(), timerAction.getEndDate()));
            vTextTime.setText(TimerActionUtils.getTimeInHHMM(itemView.getContext(), timerAction.getEndDate()));
            vImageActionSwitch.setImageResource(R.drawable.timer_switch_off);
            vTextDate.setSelected(timerAction.isEnabled());
            vTextTime.setSelected(timerAction.isEnabled());

            // INVISIBLE rather than GONE, so the arrow still takes up its space in the row.
            vImageStartEndArrow.setVisibility(View.INVISIBLE);
        }
    }
}
