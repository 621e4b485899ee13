/*
 * Fills a FirstFunctionPageFragment's view fields by looking up each view id in source through
 * Finder, and clears them again on unbind. The constructor runs every lookup immediately, so a
 * layout that lacks one of these ids, or holds a view of the wrong type under one, fails at bind
 * time rather than on first use. The binding keeps its target until unbind, which nulls each field
 * it set and then drops the target.
 */
package com.taltazo.tittle.android.main;

import android.support.constraint.Guideline;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.view.GifMovieView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FirstFunctionPageFragment_ViewBinding<T extends FirstFunctionPageFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as a sign that it already
   * ran.
   */
  protected T target;

  public FirstFunctionPageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each quoted field description serves only the error Finder raises when the view is missing
    // or of another type.
    target.vTittleSwitchClock = finder.findRequiredViewAsType(source, R.id.device_clock_mode_button, "field 'vTittleSwitchClock'", TittleSwitch.class);
    target.vTittleSwitchMore = finder.findRequiredViewAsType(source, R.id.main_more_function_button, "field 'vTittleSwitchMore'", TittleSwitch.class);
    target.vTittleSwitchEmoji = finder.findRequiredViewAsType(source, R.id.device_emoji_btn, "field 'vTittleSwitchEmoji'", TittleSwitch.class);
    target.vBtnLampSwitch = finder.findRequiredViewAsType(source, R.id.device_lamp_switch_button, "field 'vBtnLampSwitch'", CardView.class);
    target.vBtnLampColorPicker = finder.findRequiredViewAsType(source, R.id.device_lamp_color_picker_box, "field 'vBtnLampColorPicker'", LinearLayout.class);
    target.vTittleSwitchMood = finder.findRequiredViewAsType(source, R.id.device_mood_switch_button, "field 'vTittleSwitchMood'", TittleSwitch.class);
    target.vGuidelineFirstRow = finder.findRequiredViewAsType(source, R.id.guideline_first_row, "field 'vGuidelineFirstRow'", Guideline.class);
    target.vGuidelineColorPicker = finder.findRequiredViewAsType(source, R.id.guideline_color_picker, "field 'vGuidelineColorPicker'", Guideline.class);
    target.vBtnColorPicker = finder.findRequiredViewAsType(source, R.id.device_lamp_color_picker, "field 'vBtnColorPicker'", FrameLayout.class);
    target.vBtnColorPickerRecent1 = finder.findRequiredViewAsType(source, R.id.device_lamp_color_picker_one, "field 'vBtnColorPickerRecent1'", ImageButton.class);
    target.vBtnColorPickerFavourite = finder.findRequiredViewAsType(source, R.id.device_lamp_color_picker_two, "field 'vBtnColorPickerFavourite'", ImageButton.class);
    target.vGifImageLamp = finder.findRequiredViewAsType(source, R.id.device_lamp_switch_gif_image, "field 'vGifImageLamp'", GifMovieView.class);
    target.vImageLamp = finder.findRequiredViewAsType(source, R.id.device_lamp_switch_image, "field 'vImageLamp'", ImageView.class);
    target.vTextLampLabel = finder.findRequiredViewAsType(source, R.id.device_lamp_switch_text, "field 'vTextLampLabel'", TextView.class);
    target.vTittleSwitchMusic = finder.findRequiredViewAsType(source, R.id.device_music_switch_button, "field 'vTittleSwitchMusic'", TittleSwitch.class);
    target.vMusicController = finder.findRequiredViewAsType(source, R.id.device_music_visualizer_controller, "field 'vMusicController'", CardView.class);
    target.vSeekbarMusicSensitivity = finder.findRequiredViewAsType(source, R.id.device_music_sensitivity_seekbar, "field 'vSeekbarMusicSensitivity'", SeekBar.class);
    target.vImageProfile = finder.findRequiredViewAsType(source, R.id.device_user_profile_image, "field 'vImageProfile'", CircleImageView.class);
    target.vBtnFriendsSwitch = finder.findRequiredViewAsType(source, R.id.device_friends_switch_button, "field 'vBtnFriendsSwitch'", CardView.class);
    target.vImageFriends = finder.findRequiredViewAsType(source, R.id.device_friends_image, "field 'vImageFriends'", ImageView.class);
    target.vTextFriends = finder.findRequiredViewAsType(source, R.id.device_friends_text, "field 'vTextFriends'", TextView.class);
    // vBtnUserProfile is looked up without a type, so the field receives the plain View found for
    // that id.
    target.vBtnUserProfile = finder.findRequiredView(source, R.id.device_user_profile, "field 'vBtnUserProfile'");
    // The root is checked only as a ViewGroup, so any layout class extending ViewGroup passes.
    target.vRootView = finder.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'vRootView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws IllegalStateException instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field releases the fragment's hold on its views once the layout is gone; these
    // fields match the ones assigned in the constructor.
    target.vTittleSwitchClock = null;
    target.vTittleSwitchMore = null;
    target.vTittleSwitchEmoji = null;
    target.vBtnLampSwitch = null;
    target.vBtnLampColorPicker = null;
    target.vTittleSwitchMood = null;
    target.vGuidelineFirstRow = null;
    target.vGuidelineColorPicker = null;
    target.vBtnColorPicker = null;
    target.vBtnColorPickerRecent1 = null;
    target.vBtnColorPickerFavourite = null;
    target.vGifImageLamp = null;
    target.vImageLamp = null;
    target.vTextLampLabel = null;
    target.vTittleSwitchMusic = null;
    target.vMusicController = null;
    target.vSeekbarMusicSensitivity = null;
    target.vImageProfile = null;
    target.vBtnFriendsSwitch = null;
    target.vImageFriends = null;
    target.vTextFriends = null;
    target.vBtnUserProfile = null;
    target.vRootView = null;

    // Dropping the target also releases the binding's own reference to the fragment.
    this.target = null;
  }
}
