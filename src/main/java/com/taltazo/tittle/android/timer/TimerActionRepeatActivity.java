/*
 * Lets the user choose how a timer repeats and returns the choice as a TimerRepeatSelection
 * result. The selection comes from saved state after recreation, or else from the intent extra.
 * The row buttons and the weekday row edit it in place, and showSelectedTimerRepeat redraws the
 * rows from it after each change. Done returns it under EXTRA_REPEAT_MODE with RESULT_OK, while
 * Cancel and Back finish with no result. The month and year rows only show a coming-soon dialog.
 */
package com.taltazo.tittle.android.timer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.model.TimerRepeatSelection;
import com.taltazo.tittle.android.timer.view.TimerRepeatRowButton;

public class TimerActionRepeatActivity extends AppCompatActivity implements View.OnClickListener {


    public static final String TAG = TimerActionRepeatActivity.class.getSimpleName();

    /**
     * One key serves the incoming extra, the saved instance state and the result extra.
     */
    public static final String EXTRA_REPEAT_MODE = "timerRepeat";

    @BindView(R.id.toolbar)
    Toolbar vToolbar;

    @BindView(R.id.timer_setup_action_repeat_every_year_btn)
    TimerRepeatRowButton vBtnRepeatEveryYear;

    @BindView(R.id.timer_setup_action_repeat_every_month_btn)
    TimerRepeatRowButton vBtnRepeatEveryMonth;

    @BindView(R.id.timer_setup_action_repeat_weekday_holder)
    LinearLayout vHolderWeekday;

    @BindView(R.id.timer_setup_action_repeat_every_week)
    LinearLayout vBtnRepeatEveryWeek;

    @BindView(R.id.timer_setup_action_repeat_every_day_btn)
    TimerRepeatRowButton vBtnRepeatEveryDay;

    @BindView(R.id.timer_setup_action_repeat_never_btn)
    TimerRepeatRowButton vBtnRepeatNever;

    @BindView(R.id.timer_repeat_weekday_selected)
    ImageView vImageWeekDaySelected;

    /**
     * Selection being edited; it is parceled on save and returned on Done.
     */
    private TimerRepeatSelection mRepeatSelection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer_action_repeat);
        ButterKnife.bind(this);

        // A recreated screen goes on with its saved selection. Without the extra, a fresh
        // TimerRepeatSelection is edited.
        if (savedInstanceState != null) {
            mRepeatSelection = savedInstanceState.getParcelable(EXTRA_REPEAT_MODE);
        } else if (getIntent().hasExtra(EXTRA_REPEAT_MODE)) {
            mRepeatSelection = getIntent().getParcelableExtra(EXTRA_REPEAT_MODE);
        } else {
            mRepeatSelection = new TimerRepeatSelection();
        }

        onCreateToolbar();
        onViewCreated();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_REPEAT_MODE, mRepeatSelection);
    }

    private void onCreateToolbar() {
        if (vToolbar != null) {
            setSupportActionBar(vToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void onViewCreated() {

        vBtnRepeatNever.setOnClickListener(this);
        vBtnRepeatEveryDay.setOnClickListener(this);
        // The week row is a LinearLayout container, and onClick handles it like the two buttons.
        vBtnRepeatEveryWeek.setOnClickListener(this);

        // when user click weekday to update ui
        for (int i = 0; i < vHolderWeekday.getChildCount(); i++) {
            // Copied into a final local so each anonymous listener keeps its own child index.
            final int finalI = i;
            vHolderWeekday.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateWeekDaySelected(finalI);

                }
            });
        }

        // Month and year only show a dialog and leave the selection unchanged.
        vBtnRepeatEveryYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComingSoon();
            }
        });

        vBtnRepeatEveryMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComingSoon();
            }
        });

        // when reload activity to display last time update.
        showSelectedTimerRepeat();
    }


    /**
     * Repeat code 0 marks Never, 2 Every day, 4 Every month and 5 Every year. Code 3 shows the
     * weekday mark and colors each weekday child from its bit: theme_red_1 when set and
     * theme_black_17 when clear. For any other code, the weekday children keep their last
     * highlight and only the mark is hidden. INVISIBLE keeps its layout space.
     */
    private void showSelectedTimerRepeat() {

        vBtnRepeatNever.setSelected(mRepeatSelection.getRepeat() == 0);
        vBtnRepeatEveryDay.setSelected(mRepeatSelection.getRepeat() == 2);
        vBtnRepeatEveryMonth.setSelected(mRepeatSelection.getRepeat() == 4);
        vBtnRepeatEveryYear.setSelected(mRepeatSelection.getRepeat() == 5);

        // to check is user select weekdays.
        if (mRepeatSelection.getRepeat() == 3) {
            vImageWeekDaySelected.setVisibility(View.VISIBLE);

            // highlighting time selected repeat weekdays
            for (int i = 0; i < vHolderWeekday.getChildCount(); i++) {
                // Child i of the weekday row matches bit i of the weekday set.
                vHolderWeekday.getChildAt(i).setSelected(mRepeatSelection.getWeekdayBitSet().get(i));
                if (mRepeatSelection.getWeekdayBitSet().get(i)) {
                    vHolderWeekday.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.theme_red_1));
                } else {
                    vHolderWeekday.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.theme_black_17));
                }
            }
        } else {
            vImageWeekDaySelected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The set is first refreshed from what the row shows, then the tapped day is applied and the
     * row redrawn, so the change starts from the highlighted days.
     */
    private void updateWeekDaySelected(int position) {
        resetWeekdayFromLayout();
        mRepeatSelection.setRepeatWeekday(position);

        showSelectedTimerRepeat();
    }

    private void showComingSoon() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setMessage(R.string.coming_soon)
                .setPositiveButton(android.R.string.ok, null);
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_timer_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_timer_add_cancel:
                // Finishing without setResult gives the caller RESULT_CANCELED. onExit runs after
                // finish, so its transition replaces the default exit animation.
                finish();
                onExit();
                break;
            case R.id.action_timer_add_done:
                onRepeatDoneClicked();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void onRepeatDoneClicked() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_REPEAT_MODE, mRepeatSelection);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        onExit();
    }

    private void onExit() {
        //avoid reuse repeat data
        getIntent().removeExtra(EXTRA_REPEAT_MODE);
        // Called right after finish, so the exit plays as enter_from_left and exit_to_right.
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.timer_setup_action_repeat_never_btn) {
            mRepeatSelection.setRepeat(0);

        } else if (v.getId() == R.id.timer_setup_action_repeat_every_day_btn) {
            mRepeatSelection.setRepeatEveryday();

        } else if (v.getId() == R.id.timer_setup_action_repeat_every_week) {
            // Weekly mode takes its days from the weekday row's current highlight instead of
            // clearing them.
            mRepeatSelection.setRepeat(3);
            resetWeekdayFromLayout();
        }

        showSelectedTimerRepeat();
    }

    private void resetWeekdayFromLayout() {
        // BitSet.length() is one past the highest set bit, so only indices up to that bit are
        // copied from the row. With bits 1 and 4 set, children 0 to 4 are read; with no bits set,
        // nothing is copied.
        for (int i = 0; i < mRepeatSelection.getWeekdayBitSet().length(); i++) {
            mRepeatSelection.setRepeatWeekday(i, vHolderWeekday.getChildAt(i).isSelected());
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes without a result, and onExit then adds the exit
        // transition.
        super.onBackPressed();
        onExit();
    }

}
