/*
 * Row widget in the repeat list that shows a name from the repeatRowName XML attribute next to a
 * tick image. The tick's visibility stands for the row's selected state, and isSelected and
 * setSelected are overridden to read and toggle the tick.
 */
package com.taltazo.tittle.android.timer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltazo.tittle.android.R;

public class TimerRepeatRowButton extends LinearLayout {

    private TextView vTextName;

    private ImageView vImageTick;

    private String name;

    public TimerRepeatRowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TimerRepeatRowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        inflate(getContext(), R.layout.layout_timer_action_repeat_row, this);

        // This must run before setText below, because it fills name; when attrs is null, name
        // stays null.
        getLayoutAttribute(attrs);

        vTextName = findViewById(R.id.timer_repeat_row_name);
        vImageTick = findViewById(R.id.timer_repeat_selected);

        vTextName.setText(name);
        vTextName.setTextColor(Color.WHITE);
    }

    private void getLayoutAttribute(AttributeSet attrs) {
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimerRepeatRowButton);

            // First attribute of the styleable holds the row name
            name = a.getString(R.styleable.TimerRepeatRowButton_repeatRowName);

            a.recycle();
        }
    }

    @Override
    public boolean isSelected() {
        // Selection is read only from the tick's visibility, so it reflects nothing but calls to
        // setSelected.
        return vImageTick.getVisibility() == VISIBLE;
    }

    @Override
    public void setSelected(boolean isSelect) {

        // super.setSelected is not called, so the view's own selected flag stays unchanged.
        // INVISIBLE rather than GONE keeps the tick's space, so the row does not shift when it is
        // toggled.
        if(isSelect)
            vImageTick.setVisibility(VISIBLE);
        else
            vImageTick.setVisibility(INVISIBLE);
    }
}
