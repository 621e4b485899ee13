/*
 * Hosts the editor for one animation frame: a row of eight page numbers, previous and next
 * buttons, and a dot grid fragment for the chosen page. The frame comes from the launching intent,
 * or is made new with the order the intent gives. Each page switch first copies the visible grid's
 * data into that frame, then swaps in a grid fragment tagged by its page. The color picker dialog
 * calls back here, and the chosen color recolors the visible grid and is kept for later pages.
 * Done returns the frame as the activity result; cancel only finishes.
 */
package com.taltazo.tittle.android.paint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerCallback;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerDialogFragment;
import com.taltazo.tittle.support.utils.BaseSqlActivity;
import com.taltazo.tittle.support.utils.ColorPrefs;
import com.taltazo.tittle.support.utils.DatabaseHelper;
import com.lb.auto_fit_textview.AutoResizeTextView;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class PaintEditFrameActivity extends BaseSqlActivity<DatabaseHelper> implements ColorPickerCallback {

    /**
     * Key for the frame both when it is passed in and when it is sent back in the result of Done.
     */
    public static final String EXTRA_ANIMATION_FRAME = "animationFrame";
    /**
     * Read only when no frame is passed in; it sets the order of the new frame and defaults to 0.
     */
    public static final String EXTRA_FRAME_ORDER = "frameOrder";
    public static final int REQUEST_FRAME = 0;

    private AnimationFrame mAnimationFrame;
    /**
     * Color handed to every grid fragment made by loadFrameDotGrid; it starts as the last color
     * saved in ColorPrefs.
     */
    private String mColor;
    /**
     * Index from 0 to 7 of the selected number view; it is also the page whose grid is shown and
     * the suffix of that grid's fragment tag.
     */
    private int mCurrentFramePage = 0;

    @BindView(R.id.edit_frame_name) TextView vTextToolbarTitle;
    @BindView(R.id.toolbar) Toolbar vToolbar;
    @BindView(R.id.edit_frame_number_grid) LinearLayout vListFrameNumber;
    @BindView(R.id.edit_frame_previous_button) Button vBtnPreviousFrame;
    @BindView(R.id.edit_frame_next_button) Button vBtnNextFrame;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_frame);
        ButterKnife.bind(this);

        setupToolbar();

        // Without the extra the activity edits a new empty frame, so a caller that sends no order
        // gets order 0.
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_ANIMATION_FRAME)) {
            mAnimationFrame = intent.getParcelableExtra(EXTRA_ANIMATION_FRAME);
        } else {
            mAnimationFrame = new AnimationFrame();
            mAnimationFrame.setFrameOrder(intent.getIntExtra(EXTRA_FRAME_ORDER, 0));
        }

        ColorPrefs colorPrefs = ColorPrefs.getInstance();
        mColor = colorPrefs.getLastSelectedColor();

        // Builds the numbers and selects the first one, which already loads page 0; the next line
        // then replaces that grid with a new one for the same page.
        loadFrameNumberList();
        loadFrameDotGrid(mCurrentFramePage);
    }

    private void setupToolbar() {
        if (vToolbar != null) {
            setSupportActionBar(vToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    private void loadFrameDotGrid(int page) {
        // The tag TAG + page is how updateFrameData and handleColorSelected find the visible grid,
        // so it must stay in step with mCurrentFramePage.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_frame_grid_holder,
                        EditPaintFrameFragment.newInstance(page, mAnimationFrame, mColor),
                        EditPaintFrameFragment.TAG + page)
                .commit();
    }

    private void loadFrameNumberList() {
        // Eight pages; the count of children added here bounds the page index used in
        // onFrameNumberClicked.
        for (int i = 0; i < 8; i++) {

            AutoResizeTextView vTextNumber = new AutoResizeTextView(this);
            vTextNumber.setGravity(Gravity.CENTER);
            vTextNumber.setText(String.valueOf(i + 1));
            // The id is position + 1, and onFrameNumberClicked finds the page by matching this id;
            // for example the view showing "3" has id 3 and is child 2, so page 2 is chosen.
            vTextNumber.setId(i + 1);

            // Width 0 with weight 1 splits the row into eight equal cells.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            vTextNumber.setLayoutParams(layoutParams);
            vTextNumber.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_edit_frame_number));
            vTextNumber.setTag(i + 1);
            vTextNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFrameNumberClicked(view);
                }
            });

            vListFrameNumber.addView(vTextNumber);
        }

        // Updates the title and show button depending on current page.
        onFrameNumberClicked(vListFrameNumber.getChildAt(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_timer_add, menu);
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isConsumed = true;

        switch (item.getItemId()) {
            case R.id.action_timer_add_cancel:
                // No result is set, so the caller gets the default canceled result and the frame
                // is not returned.
                finish();
                break;
            case R.id.action_timer_add_done:
                // Saves the visible page first, otherwise the last edits on the current grid would
                // be missing from the returned frame.
                updateFrameData();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_ANIMATION_FRAME, mAnimationFrame);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    public void onEditPaintFrameNextClicked(View view) {
        // The neighbor view is passed on so that onFrameNumberClicked selects it by id, just like
        // a tap on that number.
        onFrameNumberClicked(vListFrameNumber.getChildAt(mCurrentFramePage + 1));
    }

    public void onEditPaintFramePreviousClicked(View view) {
        onFrameNumberClicked(vListFrameNumber.getChildAt(mCurrentFramePage - 1));
    }

    private void onFrameNumberClicked(View view) {
        // Update data first.
        updateFrameData();

        // Update the numbers UI text underneath the dot grid
        for (int i = 0; i < vListFrameNumber.getChildCount(); i++) {
            AutoResizeTextView vText = (AutoResizeTextView) vListFrameNumber.getChildAt(i);
            if (view.getId() == vText.getId()) {
                vText.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_edit_frame_number_large));
                vText.setTextColor(getResources().getColor(R.color.theme_red_1));

                // Only the matching view changes the page and reloads the grid; every other view
                // is reset to the small white style.
                mCurrentFramePage = i;
                loadFrameDotGrid(mCurrentFramePage);

            } else {
                vText.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_edit_frame_number));
                vText.setTextColor(Color.WHITE);
            }
        }

        // Updates the next/previous frame buttons
        vBtnPreviousFrame.setText(String.valueOf(mCurrentFramePage));
        // Labels are 1-based page numbers: on page 2 (shown as "3") previous reads "2" and next
        // reads "4".
        vBtnNextFrame.setText(String.valueOf(mCurrentFramePage + 2));
        vTextToolbarTitle.setText(getString(R.string.paint_frame_title, mCurrentFramePage + 1));

        // Handles the previous buttons and next button state.
        if (mCurrentFramePage > 0 && mCurrentFramePage < vListFrameNumber.getChildCount() - 1) {
            vBtnPreviousFrame.setVisibility(View.VISIBLE);
            vBtnNextFrame.setVisibility(View.VISIBLE);
        } else if (mCurrentFramePage == 0) {
            vBtnPreviousFrame.setVisibility(View.INVISIBLE);
            vBtnNextFrame.setVisibility(View.VISIBLE);
        } else if (mCurrentFramePage == vListFrameNumber.getChildCount() - 1) {
            vBtnNextFrame.setVisibility(View.INVISIBLE);
            vBtnPreviousFrame.setVisibility(View.VISIBLE);
        }
    }

    private void updateFrameData() {
        // Only the visible page is copied. If no grid with the current tag exists yet, as on the
        // first selection in onCreate, or its view is not made yet, as in onCreate after
        // recreation, nothing is saved.
        EditPaintFrameFragment fragment = (EditPaintFrameFragment) getSupportFragmentManager().findFragmentByTag(EditPaintFrameFragment.TAG + mCurrentFramePage);
        if (fragment != null && fragment.getView() != null) {
            // Replaces the frame's parsed data with what the visible grid holds for this page.
            mAnimationFrame.setParsedDataList(fragment.getFrameDataList(mCurrentFramePage));
        }
    }

    @Override
    public void onColorChanged(String color) {
        // Do nothing.
    }

    @Override
    public void onColorSelected(String color) {
        handleColorSelected(color);
    }

    @Override
    public void onRecentColorSelected(String color, int position) {
        handleColorSelected(color);
    }

    /**
     * Recolors the visible grid at once and stores the color so that grids loaded for other pages
     * use it too.
     */
    private void handleColorSelected(String color) {
        // Once a color is selected, update the current fragment's dot grid with the new color.
        EditPaintFrameFragment fragment = (EditPaintFrameFragment) getSupportFragmentManager().findFragmentByTag(EditPaintFrameFragment.TAG + mCurrentFramePage);
        fragment.setColor(color);
        mColor = color;
    }

    @SuppressWarnings("ConstantConditions")
    public void onEditPaintFrameColorPickerClicked(View view) {
        ColorPrefs colorPrefs = ColorPrefs.getInstance();
        FragmentManager fm = getSupportFragmentManager();
        ColorPickerDialogFragment colorPickerDialog = new ColorPickerDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog opens on the color last saved in ColorPrefs, not on mColor, and reports back
        // to this activity through the callback.
        bundle.putString(ColorPickerDialogFragment.ARG_SELECTED_COLOR, colorPrefs.getLastSelectedColor());
        colorPickerDialog.setArguments(bundle);
        colorPickerDialog.setColorPickerCallback(this);
        colorPickerDialog.show(fm, ColorPickerDialogFragment.TAG);
    }
}
