/*
 * Screen listing saved animations, with a menu action that creates a new animation on the server
 * before opening it for drawing. onResume() starts a CreateOrUpdateAnimationThread and onPause()
 * quits it, so requests are only sent while the screen is resumed. Replies come back through a
 * Handler created on the main thread. A successful reply, like a list item click, opens
 * PaintDrawActivity with the animation serialized as JSON.
 */
package com.taltazo.tittle.android.paint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.google.gson.Gson;

public class PaintActivity extends BaseSqlActivity<DatabaseHelper> implements PaintListListener, CreateOrUpdateAnimationThread.Callback {
    /**
     * Non-null only between onResume() and onPause(); a new instance is built on each resume
     * because a thread that has quit cannot be started again.
     */
    private CreateOrUpdateAnimationThread updateAnimationThread;

    @BindView(R.id.toolbar)
    Toolbar vToolbar;
    @BindView(R.id.toolbar_title)
    TextView vTextToolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer);

        ButterKnife.bind(this);
        onCreateToolbar();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PaintListFragment.newInstance(), PaintListFragment.TAG).commit();
    }

    private void onCreateToolbar() {
        if (vToolbar != null) {
            setSupportActionBar(vToolbar);
            // The toolbar's built-in title is hidden; vTextToolbarTitle shows the title instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        vTextToolbarTitle.setText(R.string.paint_title);
        vToolbar.setBackgroundColor(getResources().getColor(R.color.theme_black_5));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_paint_new, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_paint_new:
                // Only a default-named animation is posted here; the drawing screen opens from
                // onUpdateAnimationSuccess() once the server replies.
                updateAnimationThread.queueTask(new EmojiAnimation(getString(R.string.paint_edit_new_name)));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updateAnimationThread == null) {
            // new Handler() here uses the main looper, so callbacks run on the UI thread; start()
            // must come before prepareHandler() so that getLooper() has a looper to return.
            updateAnimationThread = new CreateOrUpdateAnimationThread(new Handler(), this);
            updateAnimationThread.start();
            updateAnimationThread.prepareHandler();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateAnimationThread != null) {
            // quit() discards queued requests that have not yet started.
            updateAnimationThread.quit();
            updateAnimationThread = null;
        }
    }

    private void startAddPaint(EmojiAnimation animation) {
        Intent intent = new Intent(this, PaintDrawActivity.class);
        // The animation is passed as a Gson JSON string under EXTRA_ANIMATION.
        intent.putExtra(PaintDrawActivity.EXTRA_ANIMATION, new Gson().toJson(animation));
        startActivity(intent);
    }

    @Override
    public void onItemClicked(EmojiAnimation animation) {
        startAddPaint(animation);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Action modes open in the toolbar instead of their default window position.
        return vToolbar.startActionMode(callback);
    }

    @Override
    public void onUpdateAnimationSuccess(CreateOrUpdateAnimationDto animationDto) {
        if (animationDto.getAnimation() != null) {
            startAddPaint(animationDto.getAnimation());
        }
    }

    @Override
    public void onUpdateAnimationFailed() {

    }
}
