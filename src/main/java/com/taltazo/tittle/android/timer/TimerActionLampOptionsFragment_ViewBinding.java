/*
 * Fills the fragment's two view fields from the source and routes taps on the color button to
 * onLampColorClicked. unbind clears the fields and that click listener.
 */
package com.taltazo.tittle.android.timer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class TimerActionLampOptionsFragment_ViewBinding<T extends TimerActionLampOptionsFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the color button.
   */
  private View lampColorView;

  public TimerActionLampOptionsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click handler, and the description names both
    // in the error if the view is missing.
    view = finder.findRequiredView(source, R.id.timer_setup_action_lamp_color, "field 'vBtnLampColor' and method 'onLampColorClicked'");
    target.vBtnLampColor = finder.castView(view, R.id.timer_setup_action_lamp_color, "field 'vBtnLampColor'", ImageButton.class);
    lampColorView = view;
    // Debounced, so a second tap that arrives before the first is handled is dropped instead of
    // calling onLampColorClicked again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLampColorClicked();
      }
    });
    target.vSeekIntensity = finder.findRequiredViewAsType(source, R.id.timer_setup_action_lamp_intensity, "field 'vSeekIntensity'", SeekBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vBtnLampColor = null;
    target.vSeekIntensity = null;

    lampColorView.setOnClickListener(null);
    lampColorView = null;

    this.target = null;
  }
}
