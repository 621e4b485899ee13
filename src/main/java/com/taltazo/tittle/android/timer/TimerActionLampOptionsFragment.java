/*
 * Shows a lamp color button and an intensity seek bar inside a parent fragment, and reports each
 * value to that parent through OnTimerLampOptionListener. Starting values come from the arguments
 * set by newInstance, and onViewCreated reports them at once. Later drags and picks report each
 * change. The color button opens ColorPickerDialogFragment with this fragment as target, and the
 * ColorPickerCallback methods bring the chosen color back. onPause writes the current values into
 * the arguments, so a recreated view starts from them.
 */
package com.taltazo.tittle.android.timer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerCallback;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerDialogFragment;
import com.taltazo.tittle.support.utils.ColorPrefs;

public class TimerActionLampOptionsFragment extends Fragment implements ColorPickerCallback {

    public static final String TAG = TimerActionLampOptionsFragment.class.getSimpleName();

    private static final String EXTRA_COLOR = "color";
    private static final String EXTRA_INTENSITY = "intensity";
    @BindView(R.id.timer_setup_action_lamp_color)
    ImageButton vBtnLampColor;
    @BindView(R.id.timer_setup_action_lamp_intensity)
    SeekBar vSeekIntensity;
    /**
     * Parent fragment, cast in onAttach and cleared in onDetach.
     */
    private OnTimerLampOptionListener mOnTimerLampOptionListener;
    private int mIntensity;
    private String mSelectedColor;

    public TimerActionLampOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TimerActionLampOptionsFragment.
     */
    public static TimerActionLampOptionsFragment newInstance(String color, int intensity) {
        // color is a hex string without the leading '#', e.g. "FF0000", which is later parsed as
        // "#FF0000". A value Color.parseColor rejects throws at that point.
        TimerActionLampOptionsFragment fragment = new TimerActionLampOptionsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_COLOR, color);
        args.putInt(EXTRA_INTENSITY, intensity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The listener is the parent fragment, not the activity, so this fragment has to be
            // nested in a fragment that implements OnTimerLampOptionListener.
            mOnTimerLampOptionListener = (OnTimerLampOptionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    getParentFragment().toString() + " must implement OnTimerLampOptionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mOnTimerLampOptionListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timer_setup_lamp, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Bundle.getString with a default also falls back when the stored value is null, so
        // newInstance(null, ...) takes the color from ColorPrefs.getLastSelectedColor().
        mSelectedColor = args.getString(EXTRA_COLOR, ColorPrefs.getInstance().getLastSelectedColor());
        mIntensity = args.getInt(EXTRA_INTENSITY, 127);

        onCreateLampColorView();

        //initial value when view created
        mOnTimerLampOptionListener.onIntensityChanged(vSeekIntensity.getProgress());

        // The listener is set before setProgress(mIntensity) below, so a stored value that differs
        // from the bar's progress fires onProgressChanged. With a bar at 50 and a stored 200, the
        // parent hears 50 and then 200.
        vSeekIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mOnTimerLampOptionListener.onIntensityChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the final value once more when a drag ends.
                mOnTimerLampOptionListener.onIntensityChanged(seekBar.getProgress());
            }
        });

        vSeekIntensity.setProgress(mIntensity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Arguments outlive the view, so onViewCreated reads these values back when the view is
        // recreated.
        getArguments().putString(EXTRA_COLOR, mSelectedColor);
        getArguments().putInt(EXTRA_INTENSITY, vSeekIntensity.getProgress());
    }

    private void onCreateLampColorView() {
        // Tints the button and tells the parent, so the parent has a color before the picker is
        // ever opened.
        vBtnLampColor.setColorFilter(Color.parseColor('#' + mSelectedColor));
        mOnTimerLampOptionListener.onColorPicked(mSelectedColor);
    }

    @OnClick(R.id.timer_setup_action_lamp_color)
    public void onLampColorClicked() {

        FragmentManager fm = getFragmentManager();
        ColorPickerDialogFragment colorPickerDialog = new ColorPickerDialogFragment();
        // Request code 0. The dialog gets the current color as its starting selection.
        colorPickerDialog.setTargetFragment(TimerActionLampOptionsFragment.this, 0);

        Bundle args = new Bundle();
        args.putString(ColorPickerDialogFragment.ARG_SELECTED_COLOR, mSelectedColor);
        colorPickerDialog.setArguments(args);

        colorPickerDialog.show(fm, ColorPickerDialogFragment.TAG);
    }

    /**
     * Interim colors while picking are ignored; only selected and recent colors update the button
     * and the parent.
     */
    @Override
    public void onColorChanged(String color) {
    }

    @Override
    public void onColorSelected(String color) {
        handleColorSelected(color);
    }

    @Override
    public void onRecentColorSelected(String color, int position) {
        handleColorSelected(color);
    }

    private void handleColorSelected(String color) {
        // Stored so onPause saves it and the next picker opens with it.
        mSelectedColor = color;

        vBtnLampColor.setColorFilter(Color.parseColor("#" + color));
        mOnTimerLampOptionListener.onColorPicked(color);
    }

    /**
     * Implemented by the parent fragment; color is the hex string without '#'.
     */
    public interface OnTimerLampOptionListener {
        void onIntensityChanged(int intensity);

        void onColorPicked(String color);
    }
}
