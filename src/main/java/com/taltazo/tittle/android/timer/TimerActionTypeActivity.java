/*
 * Hosts TimerActionTypeFragment and turns its callbacks into this activity's result. A picked
 * action returns as the "timer.action" extra, and a picked animation returns its emoji id and
 * group under the animation keys. Both use RESULT_OK, so the caller tells them apart by which
 * extras are present. Cancelling finishes with no result.
 */
package com.taltazo.tittle.android.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.timer.model.TimerAction;

public class TimerActionTypeActivity extends AppCompatActivity implements TimerActionTypeFragment.OnTimerActionTypeListener {

    @BindView(R.id.toolbar)
    Toolbar vToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer);
        ButterKnife.bind(this);

        onCreateToolbar();

        showTimerActionTypeFragment();
    }

    private void onCreateToolbar() {
        if (vToolbar != null) {
            setSupportActionBar(vToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // The toolbar gets the theme_black_15 background, and its title is hidden above.
            vToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_black_15));
        }
    }

    private void showTimerActionTypeFragment() {
        // The replace is posted to this thread's looper and runs after onCreate returns. It runs
        // on every onCreate, recreation included, and puts a new fragment in the container each
        // time.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container,
                                TimerActionTypeFragment.newInstance(), TimerActionTypeFragment.TAG)
                        .commit();
            }
        });
    }

    @Override
    public void onTimerActionTypeSelected(TimerAction timerAction) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("timer.action", timerAction);
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }

    @Override
    public void onTimerActionCancelled() {
        // No setResult, so the caller gets RESULT_CANCELED.
        finish();
    }

    @Override
    public void onTimerAnimationSelected(int emojiId, int emojiGroup) {
        Intent resultIntent = new Intent();
        // These keys differ from "timer.action", so this result carries no action extra.
        resultIntent.putExtra("timer.action.animation.id", emojiId);
        resultIntent.putExtra("timer.action.animation.group.id", emojiGroup);
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }
}
