/*
 * Drives a screen for editing one timer action: its kind, its start and end date-time, a whole-day
 * flag and a repeat mode. The action and the repeat selection arrive in the fragment arguments,
 * and onViewCreated reads them together with both calendars before showTimerInfo paints the rows.
 * Picker dialogs report back through onTimeSet and onDateSet, which use the view id stored when a
 * row was tapped to choose the calendar to change; updateEndDateTime then keeps end after start.
 * The host pushes choices in through setActionSelected, setAnimation and showRepeatSelected, and
 * child option panels push color and intensity back. onPause writes the edited state into the
 * arguments so a rebuilt view starts from it, and saving hands the action to
 * mTimerFragmentListener.
 */
package com.taltazo.tittle.android.timer;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerActionUtils;
import com.taltazo.tittle.android.timer.model.TimerAnimationAction;
import com.taltazo.tittle.android.timer.model.TimerClockAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerMoodAction;
import com.taltazo.tittle.android.timer.model.TimerRepeatSelection;
import com.taltazo.tittle.android.timer.pickerdialog.DatePickerFragment;
import com.taltazo.tittle.android.timer.pickerdialog.TimePickerFragment;
import com.google.gson.Gson;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.Calendar;

/**
 * Receives picker results as their listener and color and intensity from the child option panels.
 */
public class TimerSetupFragment extends TimerBaseFragment implements TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener, TimerActionLampOptionsFragment.OnTimerLampOptionListener,
		TimerActionAnimationOptionsFragment.OnTimerMoodOptionListener {

	public static final String TAG = TimerSetupFragment.class.getSimpleName();

	private static final String ARG_TIMER_REPEAT = "timerRepeat";
	private static final String EXTRA_TIMER_ACTION = "timerAction";
	private static final String EXTRA_IS_WHOLE_DAY = "isWholeDay";
	private static final String EXTRA_START_CALENDAR = "startCalendar";
	private static final String EXTRA_END_CALENDAR = "endCalendar";
	private static final String EXTRA_ACTION_NAME_RESID = "actionNameResId";
	/**
	 * Whole day is the starting state both for a new screen and when the arguments lack the flag.
	 */
	private static final boolean DEFAULT_WHOLE_DAY = true;

	@BindView(R.id.timer_setup_action_type_row) View vRowTimerSetupActionType;
	@BindView(R.id.timer_setup_action_repeat_row) View vRowTimerSetupActionRepeat;
	@BindView(R.id.timer_setup_action) TextView vTextTimerSetupAction;
	@BindView(R.id.timer_setup_whole_day_switch) Switch vSwitchSetupWholeDay;
	@BindView(R.id.timer_setup_start_to_end_image) ImageView vImageStartToEnd;
	@BindView(R.id.timer_setup_datetime_start) LinearLayout vLayoutSetupDateTimeStart;
	@BindView(R.id.timer_setup_datetime_end) LinearLayout vLayoutSetupDateTimeEnd;
	@BindView(R.id.timer_setup_time_start) AutoResizeTextView vTextTimerSetupTimeStart;
	@BindView(R.id.timer_setup_date_start) AutoResizeTextView vTextTimerSetupDateStart;
	@BindView(R.id.timer_setup_time_end) AutoResizeTextView vTextTimerSetupTimeEnd;
	@BindView(R.id.timer_setup_date_end) AutoResizeTextView vTextTimerSetupDateEnd;
	@BindView(R.id.timer_repeat_mode) TextView vTextRepeatMode;

	/**
	 * View id of the time text that opened the last time picker; onTimeSet matches it against the
	 * start and end ids, and while it is still 0 no case matches.
	 */
	private int mSelectedTimePicker;
	/**
	 * Same role for the date picker and onDateSet.
	 */
	private int mSelectedDatePicker;
	private TimerAction mTimerAction;
	private TimerRepeatSelection mTimerRepeat;
	/**
	 * While whole day is on, mEndCalendar is the same object as mStartCalendar, so any change to
	 * start also moves end; turning whole day off gives end its own copy.
	 */
	private Calendar mStartCalendar;
	private Calendar mEndCalendar;

	private boolean isWholeDay = DEFAULT_WHOLE_DAY;

	/**
	 * Seeds both calendars with the current moment, as Gson strings so they fit in the Bundle,
	 * with whole day on; onViewCreated and onPause read and write the same keys.
	 */
	public static TimerSetupFragment newInstance(TimerAction timerAction, TimerRepeatSelection timerRepeat) {
		TimerSetupFragment fragment = new TimerSetupFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_START_CALENDAR, new Gson().toJson(Calendar.getInstance()));
		args.putString(EXTRA_END_CALENDAR, new Gson().toJson(Calendar.getInstance()));
		args.putBoolean(EXTRA_IS_WHOLE_DAY, DEFAULT_WHOLE_DAY);
		args.putInt(EXTRA_ACTION_NAME_RESID, R.string.timer_action_select);
		args.putParcelable(EXTRA_TIMER_ACTION, timerAction);
		args.putParcelable(ARG_TIMER_REPEAT, timerRepeat);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu to be called, which is where the save item comes from.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_timer_setup, container, false);
		// Fills the @BindView fields from the inflated layout; every listener and view call in
		// onViewCreated relies on it.
		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Both calendars start from the arguments: the time of creation, or the dates onPause saved
		// there. showTimerInfo replaces them with the action's own dates when the action has them.
		mStartCalendar = new Gson().fromJson(getArguments().getString(EXTRA_START_CALENDAR), Calendar.class);
		mEndCalendar = new Gson().fromJson(getArguments().getString(EXTRA_END_CALENDAR), Calendar.class);

		isWholeDay = getArguments().getBoolean(EXTRA_IS_WHOLE_DAY, DEFAULT_WHOLE_DAY);
		mTimerAction = getArguments().getParcelable(EXTRA_TIMER_ACTION);
		mTimerRepeat = getArguments().getParcelable(ARG_TIMER_REPEAT);

		// Keeps isWholeDay in step with the switch and shows or hides the end row; the setChecked
		// call in showTimerInfo also passes through here when it changes the state.
		vSwitchSetupWholeDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				isWholeDay = isChecked;
				onSetupSwitchWholeDay(isChecked);
			}
		});

		vTextTimerSetupDateStart.setTextColor(0xFFFFFFFF);
		vTextTimerSetupDateEnd.setTextColor(0xFFFFFFFF);
		vTextTimerSetupTimeStart.setTextColor(0xFFFFFFFF);
		vTextTimerSetupTimeEnd.setTextColor(0xFFFFFFFF);

		vTextTimerSetupTimeStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each of the four rows opens a picker seeded from its calendar and records its
				// own id, which the dialog callback reads later to know which calendar and text to
				// update.
				DialogFragment newFragment = TimePickerFragment.newInstance(mStartCalendar);
				newFragment.show(getChildFragmentManager(), TimePickerFragment.TAG);
				mSelectedTimePicker = vTextTimerSetupTimeStart.getId();
			}
		});
		vTextTimerSetupDateStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment newFragment = DatePickerFragment.newInstance(mStartCalendar);
				newFragment.show(getChildFragmentManager(), DatePickerFragment.TAG);
				mSelectedDatePicker = vTextTimerSetupDateStart.getId();
			}
		});
		vTextTimerSetupTimeEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment newFragment = TimePickerFragment.newInstance(mEndCalendar);
				newFragment.show(getChildFragmentManager(), TimePickerFragment.TAG);
				mSelectedTimePicker = vTextTimerSetupTimeEnd.getId();
			}
		});
		vTextTimerSetupDateEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment newFragment = DatePickerFragment.newInstance(mEndCalendar);
				newFragment.show(getChildFragmentManager(), DatePickerFragment.TAG);
				mSelectedDatePicker = vTextTimerSetupDateEnd.getId();
			}
		});

		// The action type and repeat rows only notify the host; the chosen values come back
		// through setActionSelected and showRepeatSelected.
		vRowTimerSetupActionType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTimerFragmentListener.onTimerActionTypeClicked();
			}
		});
		vRowTimerSetupActionRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTimerFragmentListener.onTimerActionRepeatClicked();
			}
		});

		// With an action, setActionSelected attaches its options panel and then runs
		// showTimerInfo; without one, only the rows are painted from the arguments.
		if (mTimerAction != null) {
			setActionSelected(mTimerAction);
		} else {
			showTimerInfo();
		}
	}

	/**
	 * Fills every row from the current state, and the action's whole-day flag, when there is an
	 * action, overrides the one read from the arguments.
	 */
	private void showTimerInfo() {
		if (mTimerAction != null) {
			vTextTimerSetupAction.setText(mTimerAction.getDisplayAction(getContext(), getHelper()));
			if (mTimerAction.getStartDate() != null) {
				mStartCalendar = Calendar.getInstance();
				mStartCalendar.setTime(mTimerAction.getStartDate());
			}
			if (mTimerAction.getEndDate() != null) {
				mEndCalendar = Calendar.getInstance();
				mEndCalendar.setTime(mTimerAction.getEndDate());
			}
			isWholeDay = mTimerAction.isWholeDay();
		}

		// Calling onSetupSwitchWholeDay directly covers the case where setChecked leaves the state
		// unchanged and so fires no listener; it has to run before the end texts are written so a
		// whole-day end shows start's values.
		vSwitchSetupWholeDay.setChecked(isWholeDay);
		onSetupSwitchWholeDay(isWholeDay);

		if (mStartCalendar != null) {
			vTextTimerSetupDateStart.setText(TimerActionUtils.getDisplayDate(getContext(), mStartCalendar.getTime()));
			vTextTimerSetupTimeStart.setText(TimerActionUtils.getTimeInHHMM(getContext(), mStartCalendar.getTime()));
		}
		if (mEndCalendar != null) {
			vTextTimerSetupDateEnd.setText(TimerActionUtils.getDisplayDate(getContext(), mEndCalendar.getTime()));
			vTextTimerSetupTimeEnd.setText(TimerActionUtils.getTimeInHHMM(getContext(), mEndCalendar.getTime()));
		}

		// Without a repeat selection the repeat row keeps its layout text.
		if (mTimerRepeat != null) {
			showRepeatSelected(mTimerRepeat);
		}
	}

	/**
	 * In whole-day mode end and start become one object, so the end date saved later equals the
	 * start date.
	 */
	private void onSetupSwitchWholeDay(boolean isChecked) {
		if (isChecked) {
			vImageStartToEnd.setVisibility(View.GONE);
			vLayoutSetupDateTimeEnd.setVisibility(View.GONE);
			mEndCalendar = mStartCalendar;
		} else {
			vImageStartToEnd.setVisibility(View.VISIBLE);
			vLayoutSetupDateTimeEnd.setVisibility(View.VISIBLE);
			// Coming from whole day, end gets its own copy of start; an end of its own is kept.
			// updateEndDateTime then keeps it at least one minute past start.
			if (mEndCalendar == mStartCalendar) {
				mEndCalendar = (Calendar) mStartCalendar.clone();
			}
			updateEndDateTime();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The arguments double as saved state: onViewCreated reads these same keys, so a view
		// rebuilt after a pause comes back with the edited dates, flag and repeat. The action is
		// not written here; setActionSelected and setAnimation store it when it changes.
		getArguments().putString(EXTRA_START_CALENDAR, new Gson().toJson(mStartCalendar));
		getArguments().putString(EXTRA_END_CALENDAR, new Gson().toJson(mEndCalendar));
		getArguments().putBoolean(EXTRA_IS_WHOLE_DAY, isWholeDay);
		getArguments().putParcelable(ARG_TIMER_REPEAT, mTimerRepeat);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_timer_setup, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_timer_setup_save:
				// Disabled before saving so a second tap cannot start another save; only the path
				// with no action turns it back on.
				item.setEnabled(false);
				saveTimerAction(item);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * With no action chosen, shows a message and re-enables save; otherwise copies the flag and
	 * the trimmed dates into the action. Example: a start of 09:15:42.318 is stored as
	 * 09:15:00.000.
	 */
	private void saveTimerAction(MenuItem saveItem) {
		if (mTimerAction == null) {
			new AlertDialog.Builder(getContext()).setMessage(R.string.timer_action_empty)
					.setPositiveButton(android.R.string.ok, null).create().show();
			saveItem.setEnabled(true);
		} else {
			mTimerAction.setWholeDay(isWholeDay);

			// clear seconds and millis
			mStartCalendar.set(Calendar.SECOND, 0);
			mStartCalendar.set(Calendar.MILLISECOND, 0);
			mTimerAction.setStartDate(mStartCalendar.getTime());
			if (mEndCalendar != null) {
				// clear seconds and millis
				mEndCalendar.set(Calendar.SECOND, 0);
				mEndCalendar.set(Calendar.MILLISECOND, 0);
				// In whole-day mode end is the start object, so the end date written here equals
				// the start date.
				mTimerAction.setEndDate(mEndCalendar.getTime());
			}

			mTimerFragmentListener.onTimerActionSavePressed(mTimerAction);
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		switch (mSelectedDatePicker) {
			case R.id.timer_setup_date_start:
				mStartCalendar.set(year, month, day);
				displaySelectedDate(vTextTimerSetupDateStart, true);
				break;
			case R.id.timer_setup_date_end:
				mEndCalendar.set(year, month, day);
				displaySelectedDate(vTextTimerSetupDateEnd, false);
				break;
		}

		// Runs after either row, since moving either date can put end at or before start.
		updateEndDateTime();
	}

	/**
	 * Outside whole-day mode, an end not strictly after start is replaced by start plus one minute
	 * and both end texts are refreshed. Example: start 10:30 and end 10:15 give end 10:31, and an
	 * end equal to start is bumped the same way. In whole-day mode end is start itself, so nothing
	 * happens.
	 */
	private void updateEndDateTime() {
		if (!isWholeDay && !mStartCalendar.before(mEndCalendar)) {
			// Cloning rather than setting fields keeps end a separate object from start.
			mEndCalendar = (Calendar) mStartCalendar.clone();
			mEndCalendar.add(Calendar.MINUTE, 1);
			displaySelectedTime(vTextTimerSetupTimeEnd);
			displaySelectedDate(vTextTimerSetupDateEnd, false);
		}
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		switch (mSelectedTimePicker) {
			case R.id.timer_setup_time_start:
				mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mStartCalendar.set(Calendar.MINUTE, minute);
				displaySelectedTime(vTextTimerSetupTimeStart);
				break;
			case R.id.timer_setup_time_end:
				mEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				mEndCalendar.set(Calendar.MINUTE, minute);
				displaySelectedTime(vTextTimerSetupTimeEnd);
				break;
		}

		updateEndDateTime();
	}

	/**
	 * The text view to write is passed in, and isStartDate chooses which calendar's date it shows.
	 */
	private void displaySelectedDate(TextView textview, boolean isStartDate) {
		if (isStartDate) {
			textview.setText(TimerActionUtils.getDisplayDate(getContext(), mStartCalendar.getTime()));
		} else {
			textview.setText(TimerActionUtils.getDisplayDate(getContext(), mEndCalendar.getTime()));
		}
	}

	/**
	 * The calendar is chosen by the view's id, so a view with any other id is left untouched.
	 */
	private void displaySelectedTime(TextView textview) {
		switch (textview.getId()) {
			case R.id.timer_setup_time_start:
				textview.setText(TimerActionUtils.getTimeInHHMM(getContext(), mStartCalendar.getTime()));
				break;
			case R.id.timer_setup_time_end:
				textview.setText(TimerActionUtils.getTimeInHHMM(getContext(), mEndCalendar.getTime()));
				break;
		}
	}

	public void setActionSelected(TimerAction timerAction) {
		// The chosen kind replaces the edited action but stays the same timer.
		mTimerAction = timerAction.keepTimerOf(mTimerAction);
		vTextTimerSetupAction.setText(timerAction.getDisplayAction(getContext(), getHelper()));
		getArguments().putInt(EXTRA_ACTION_NAME_RESID, timerAction.getNameResId());
		getArguments().putParcelable(EXTRA_TIMER_ACTION, timerAction);

		showTimerInfo();

		Fragment moreOptionsFragment = getMoreOptionsFragment(timerAction);
		if (moreOptionsFragment != null) {
			// commitAllowingStateLoss lets the swap go through even after the fragment's state was
			// saved, at the cost that the change may not survive a restore.
			getChildFragmentManager().beginTransaction().replace(R.id.timer_action_container,
					moreOptionsFragment, TimerActionLampOptionsFragment.TAG).commitAllowingStateLoss();
		}

		// The whole-day flag stored for the next view is forced to true for action value 0; for
		// any other value it copies the current flag.
		if (timerAction.getAction() == 0) {
			getArguments().putBoolean(EXTRA_IS_WHOLE_DAY, true);
		} else {
			getArguments().putBoolean(EXTRA_IS_WHOLE_DAY, isWholeDay);
		}
	}

	/**
	 * Picks the options panel by action value: 1 gets the lamp panel with color and intensity,
	 * which requires a TimerLampAction; 2, 4 and 5 get the animation panel with intensity; any
	 * other value returns null, and callers then leave the current panel in place.
	 */
	public Fragment getMoreOptionsFragment(TimerAction timerAction) {
		Fragment moreOptionsFragment = null;
		switch (timerAction.getAction()) {
			case 1:
				moreOptionsFragment = TimerActionLampOptionsFragment.newInstance(
						((TimerLampAction) timerAction).getColor(), timerAction.getIntensity());
				break;
			case 2:
			case 4:
			case 5:
				moreOptionsFragment = TimerActionAnimationOptionsFragment.newInstance(timerAction.getIntensity());
				break;
		}

		return moreOptionsFragment;
	}

	@Override
	public void onColorPicked(String color) {
		// Only lamp actions carry a color; with any other kind, or with no action, the pick is
		// dropped.
		if (mTimerAction != null && mTimerAction instanceof TimerLampAction) {
			((TimerLampAction) mTimerAction).setColor(color);
		}
	}

	@Override
	public void onIntensityChanged(int intensity) {
		// Applies to every action kind; ignored while no action is chosen.
		if (mTimerAction != null) {
			mTimerAction.setIntensity(intensity);
		}
	}

	public void setAnimation(int animationId, int animationCategory) {
		// A new action is made when the current one is not of the category's kind: category 1
		// gives a mood action, category 4 a clock action. It stays the same timer.
		if (animationCategory == 1 && !(mTimerAction instanceof TimerMoodAction)) {
			mTimerAction = new TimerMoodAction().keepTimerOf(mTimerAction);
		} else if (animationCategory == 4 && !(mTimerAction instanceof TimerClockAction)) {
			mTimerAction = new TimerClockAction().keepTimerOf(mTimerAction);
		}
		((TimerAnimationAction) mTimerAction).setAnimationId(animationId);
		((TimerAnimationAction) mTimerAction).setAnimation(getHelper().getEmojiAnimation(animationId));
		vTextTimerSetupAction.setText(mTimerAction.getDisplayAction(getContext(), getHelper()));
		// Stores the action, which may be a new object, so a rebuilt view restores it.
		getArguments().putParcelable(EXTRA_TIMER_ACTION, mTimerAction);

		// The kind may have changed above, so the options panel is chosen again.
		Fragment moreOptionsFragment = getMoreOptionsFragment(mTimerAction);
		if (moreOptionsFragment != null) {
			getChildFragmentManager().beginTransaction().replace(R.id.timer_action_container,
					moreOptionsFragment, TimerActionLampOptionsFragment.TAG).commitAllowingStateLoss();
		}
	}

	public void showRepeatSelected(TimerRepeatSelection timerRepeat) {
		// Stored so onPause saves it. Values 0, 2, 3, 4 and 5 each choose a label, and any other
		// value leaves the previous text.
		mTimerRepeat = timerRepeat;
		if (timerRepeat.getRepeat() == 0) {
			vTextRepeatMode.setText(R.string.timer_action_repeat_never);
		} else if (timerRepeat.getRepeat() == 2) {
			vTextRepeatMode.setText(R.string.timer_action_repeat_every_day);
		} else if (timerRepeat.getRepeat() == 3) {
			vTextRepeatMode.setText(R.string.timer_action_repeat_every_week);
		} else if (timerRepeat.getRepeat() == 4) {
			vTextRepeatMode.setText(R.string.timer_action_repeat_every_month);
		} else if (timerRepeat.getRepeat() == 5) {
			vTextRepeatMode.setText(R.string.timer_action_repeat_every_year);
		}
	}

	/**
	 * Both panel kinds are added under the lamp options tag, so this one lookup finds and removes
	 * whichever panel is showing.
	 */
	public void clear() {
		Fragment savedFragment = getChildFragmentManager().findFragmentByTag(
				TimerActionLampOptionsFragment.TAG);
		if (savedFragment != null) {
			getChildFragmentManager().beginTransaction().remove(savedFragment).commitAllowingStateLoss();
		}
	}
}
