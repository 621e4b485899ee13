/*
 * Shows a full-screen color wheel dialog that reports each wheel change to a ColorPickerCallback
 * and reports the final color when the dialog is dismissed. onCreateDialog first resolves the
 * callback. It then inflates and binds the layout, seeds the wheel from the argument or the last
 * selected color, and fills six recent-color slots from ColorPrefs. currentColor follows the wheel
 * so the add button can save it. Tapping a filled slot loads that color into the wheel and sends
 * it through onColorChanged.
 */
package com.taltazo.tittle.android.main.colorpicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.utils.ColorPrefs;
import com.taltazo.tittle.support.view.ColorPicker;
import com.taltazo.tittle.support.view.SquareImageButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class ColorPickerDialogFragment extends DialogFragment implements ColorPicker.OnColorChangedListener {
    public final static String TAG = ColorPickerDialogFragment.class.getSimpleName();
    /**
     * The value is a hex string without '#', such as "FF8800". A missing or empty value falls back
     * to ColorPrefs' last selected color.
     */
    public final static String ARG_SELECTED_COLOR = "selectedColor";

    private ColorPickerCallback mCallback;
    private ColorPrefs colorPrefs = ColorPrefs.getInstance();
    /**
     * Holds the last color passed through onColorChanged, as six hex digits, and is what the add
     * button saves; it keeps the default until onColorChanged runs.
     */
    private String currentColor = ColorPrefs.DEFAULT_COLOR;
    @BindView(R.id.holderColorPickerMemory)
    ViewGroup vGridLayoutColorMemory;
    @BindView(R.id.color_picker)
    ColorPicker vColorPicker;
    @BindView(R.id.ivColorPickerCurrentColor)
    CircleImageView vImageCurrentColor;
    @BindView(R.id.btnAddRecentColor)
    ImageButton vBtnAddRecentColor;

    /**
     * Must be called before the dialog is created for it to replace the target-fragment or
     * activity lookup in onCreateDialog.
     */
    public void setColorPickerCallback(ColorPickerCallback colorPickerCallback) {
        this.mCallback = colorPickerCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A callback set through setColorPickerCallback takes precedence. Otherwise the target
        // fragment, or without one (e.g. after recreation) the host activity, must implement
        // ColorPickerCallback.
        try {
            if (mCallback == null)
                mCallback = (ColorPickerCallback) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        } catch (ClassCastException e) {
            // The cast failure is rethrown with the offending object in the message, so the error
            // shows which host lacks the interface.
            throw new ClassCastException((getTargetFragment() != null ? getTargetFragment() : getActivity()) + " must implement ColorPickerCallback");
        }
        Dialog superDialog = super.onCreateDialog(savedInstanceState);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_color_picker, null);
        // The bind must come before any use of the v* fields, which the generated ViewBinding
        // fills from the inflated view.
        ButterKnife.bind(this, v);
        vColorPicker.setOnColorChangedListener(this);
        String selectedColor = colorPrefs.getLastSelectedColor();
        if (getArguments() != null && getArguments().containsKey(ARG_SELECTED_COLOR) && !TextUtils.isEmpty(getArguments().getString(ARG_SELECTED_COLOR))) {
            selectedColor = getArguments().getString(ARG_SELECTED_COLOR);
        }
        // Color.parseColor needs the '#' prepended here, and throws IllegalArgumentException
        // unless the stored value is 6 or 8 hex digits.
        vColorPicker.setColor(Color.parseColor("#" + selectedColor));
        vImageCurrentColor.setColorFilter(Color.parseColor("#" + selectedColor));

        vBtnAddRecentColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the wheel's latest color, then redraws the slots so the new entry shows at
                // once.
                colorPrefs.addRecentColor(currentColor);
                updateGridColorMemory();
            }
        });

        updateGridColorMemory();

        if (superDialog.getWindow() != null) {
            // The window feature has to be requested before setContentView; requesting it after
            // the content is set throws.
            superDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            superDialog.getWindow().setContentView(v);
            superDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            superDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (superDialog.getWindow().getAttributes() != null) {
                superDialog.getWindow().getAttributes().windowAnimations = R.style.DialogFragment;
            }
        }
        return superDialog;
    }

    private void updateGridColorMemory() {
        // The holder needs at least six children, each a SquareImageButton, because getChildAt
        // returns null past the end and the cast expects that type.
        for (int i = 0; i < 6; i++) {
            SquareImageButton vChildSelected = (SquareImageButton) vGridLayoutColorMemory.getChildAt(i);
            // The slot index is stored as the tag so that ColorMemoryClickListener can read back
            // which recent color to load.
            vChildSelected.setTag(i);
            vChildSelected.setOnClickListener(new ColorMemoryClickListener());
            String recentColor = colorPrefs.getRecentColor(i, "");
            if (!TextUtils.isEmpty(recentColor)) {
                vChildSelected.setColorFilter(Color.parseColor("#" + colorPrefs.getRecentColor(i)));
                vChildSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps empty slots taking up space, so filled slots stay
                // at fixed grid positions.
                vChildSelected.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the wheel's color at close as the final selection; for example 0xFFFF8800 is
        // sent as "FF8800". It relies on mCallback having been set in onCreateDialog.
        mCallback.onColorSelected(getHexColor(vColorPicker.getColor()));
        super.onDismiss(dialog);
    }

    @Override
    public void onColorChanged(int color) {
        vImageCurrentColor.setColorFilter(color);
        mCallback.onColorChanged(getHexColor(color));
        // Kept in step with the wheel so the add button saves the color most recently shown.
        currentColor = getHexColor(color);
    }

    private String getHexColor(int color) {
        // Drops alpha and pads the result to six uppercase digits. For example 0xFF00A0FF &
        // 0xFFFFFF gives 0x00A0FF, which formats as "00A0FF".
        return String.format("%06X", (0xFFFFFF & color));
    }

    private class ColorMemoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads back the slot index that updateGridColorMemory stored as the tag.
            int newColor = Color.parseColor("#" + colorPrefs.getRecentColor((int) v.getTag()));
            vColorPicker.setColor(newColor);
            // Calls onColorChanged directly so the preview, the callback and currentColor all take
            // the loaded slot's color.
            onColorChanged(newColor);
        }
    }
}
