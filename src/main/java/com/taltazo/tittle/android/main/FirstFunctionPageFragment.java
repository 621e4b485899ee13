/*
 * Drives the first page of device controls: lamp, clock, emoji, mood, music, friends and the user
 * profile. Lamp and friends cards send raw touches to onTouch, which records the touched card in
 * mode and then feeds a gesture detector; a confirmed tap runs onModeSwitchClicked, while a down
 * event or left swipe asks the inherited mModeChangeCallback to change mode. The clock, emoji,
 * mood and music switches have their own click and left-swipe listeners. Commands go through the
 * inherited request service only while it is bound; on success the on-flags in prefs are updated,
 * and updateSelections redraws all five buttons from those flags. The colour picker dialog,
 * favourites popup and recent-colour button return through ColorPickerCallback into lightOn, and
 * device reports arrive through the restore*FromTittle and onDisconnected callbacks.
 */
package com.taltazo.tittle.android.main;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.friend.FriendsActivity;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerCallback;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerDialogFragment;
import com.taltazo.tittle.android.main.colorpicker.ColorPickerPopupWindow;
import com.taltazo.tittle.android.profile.ProfileActivity;
import com.taltazo.tittle.android.service.ServicePreferences;
import com.taltazo.tittle.support.control.SwipeGestureListener;
import com.taltazo.tittle.support.service.ConnectionBroadcastReceiver;
import com.taltazo.tittle.support.service.ResponseBroadcastReceiver;
import com.taltazo.tittle.support.socket.SocketResponse;
import com.taltazo.tittle.support.utils.ColorPrefs;
import com.taltazo.tittle.support.utils.CommandUtils;
import com.taltazo.tittle.support.utils.ViewDisplayUtils;
import com.taltazo.tittle.support.utils.constants.PrefKey;
import com.taltazo.tittle.support.utils.constants.PrefKey.Mode;
import com.taltazo.tittle.support.view.GifMovieView;
import com.taltazo.tittle.support.view.VerticalSeekBar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Acts as the touch listener for the lamp and friends cards, the connection broadcast callback,
 * the colour picker callback and the receiver of the device's current mode, so each of those
 * sources ends up in the same prefs-then-updateSelections flow.
 */
public class FirstFunctionPageFragment extends CommandBaseFragment implements View.OnTouchListener,
                                                                        ConnectionBroadcastReceiver.OnConnectReceiver,
                                                                        ColorPickerCallback,
                                                                        ResponseBroadcastReceiver.DeviceCurrentModeListener {

    /**
     * For communicating with parent fragment.
     */
    public interface OnFirstFunctionPageListener {
        /**
         * The parent fragment must implement this; onAttach casts the parent to it, and the More
         * switch is the only caller shown.
         */
        void onSecondFunctionPageClicked();
    }
    
    public static final String TAG = FirstFunctionPageFragment.class.getSimpleName();
    /**
     * Target guidePercent values: the lamp card's guideline moves between 0.33 when off and 0.66
     * when on, and the colour picker guideline moves between 0.0 and 0.33.
     */
    private final static float GUIDELINE_VERTICAL_PERCENTAGE_1 = 0.33F;
    private final static float GUIDELINE_VERTICAL_PERCENTAGE_2 = 0.66F;
    /**
     * Card last touched, written by onTouch before the event reaches mDetector, so the gesture
     * callbacks read the card that produced the gesture; it keeps the int default until the first
     * touch.
     */
    private int mode;

    /**
     * Anchor view for showing the favourite colour popup.
     */
    @BindView(R.id.coordinatorLayout)
    ViewGroup vRootView;
    /**
     * Moved by the lamp on/off animations to resize the lamp card.
     */
    @BindView(R.id.guideline_first_row)
    Guideline vGuidelineFirstRow;
    /**
     * Moved between 0 and 0.33 so the colour picker box slides in beside the enlarged lamp card.
     */
    @BindView(R.id.guideline_color_picker)
    Guideline vGuidelineColorPicker;
    @BindView(R.id.device_user_profile)
    View vBtnUserProfile;
    // For Lamp Light button emulation
    @BindView(R.id.device_lamp_switch_image)
    ImageView vImageLamp;
    @BindView(R.id.device_lamp_switch_gif_image)
    GifMovieView vGifImageLamp;
    @BindView(R.id.device_lamp_switch_text)
    TextView vTextLampLabel;
    @BindView(R.id.device_lamp_switch_button)
    CardView vBtnLampSwitch;
    @BindView(R.id.device_lamp_color_picker_box)
    LinearLayout vBtnLampColorPicker;
    @BindView(R.id.device_lamp_color_picker)
    FrameLayout vBtnColorPicker;
    @BindView(R.id.device_lamp_color_picker_one)
    ImageButton vBtnColorPickerRecent1;
    @BindView(R.id.device_lamp_color_picker_two)
    ImageButton vBtnColorPickerFavourite;
    // For ColorPicker
    private ColorPrefs colorPrefs = ColorPrefs.getInstance();

    @BindView(R.id.device_music_sensitivity_seekbar)
    SeekBar vSeekbarMusicSensitivity;
    @BindView(R.id.device_music_visualizer_controller)
    CardView vMusicController;

    @BindView(R.id.main_more_function_button)
    TittleSwitch vTittleSwitchMore;
    // For Clock mode button emulation
    @BindView(R.id.device_clock_mode_button)
    TittleSwitch vTittleSwitchClock;
    // For Emoji button emulation
    @BindView(R.id.device_emoji_btn)
    TittleSwitch vTittleSwitchEmoji;
    // For Mood button emulation
    @BindView(R.id.device_mood_switch_button)
    TittleSwitch vTittleSwitchMood;
    // For Music button emulation
    @BindView(R.id.device_music_switch_button)
    TittleSwitch vTittleSwitchMusic;
    // For Friend button emulation
    @BindView(R.id.device_friends_switch_button)
    CardView vBtnFriendsSwitch;
    @BindView(R.id.device_friends_text)
    TextView vTextFriends;
    @BindView(R.id.device_friends_image)
    ImageView vImageFriends;
    // For User profile button emulation
    @BindView(R.id.device_user_profile_image)
    CircleImageView vImageProfile;


    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFirstFunctionPageListener mOnFirstFunctionPageListener;
    /**
     * Built in onCreate and fed every touch from onTouch.
     */
    private GestureDetectorCompat mDetector;
    /**
     * Created on the first favourite-panel request and reused after that.
     */
    private ColorPickerPopupWindow popUpWindow;
    private ConnectionBroadcastReceiver mConnectionReceiver;
    /**
     * Bound by hand in onCreateSeekBarIntensity instead of through ButterKnife.
     */
    private VerticalSeekBar vSeekBarIntensity;

    public static FirstFunctionPageFragment newInstance() {
        return new FirstFunctionPageFragment();
    }
    /**
     * Method: Fragment Lifecycle
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Builds the gesture handling here so it exists before onViewCreated attaches the touch
        // listeners that use it.
        super.onCreate(savedInstanceState);

        // GestureListener for the cardview components
        SwipeGestureListener gestureListener = new SwipeGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true from onDown makes onTouch return true for ACTION_DOWN, which
                // keeps later events of the gesture flowing to this detector; otherwise taps and
                // swipes would never be recognised.
                super.onDown(event);
                mModeChangeCallback.updateMode(mode, false);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes, then dispatches on the card
                // recorded in mode.
                onModeSwitchClicked();
                return true;
            }

            @Override
            public void onSwipeLeft(float diffX) {
                super.onSwipeLeft(diffX);
                mModeChangeCallback.updateMode(mode, false);
            }
        };

        // GestureDetector for CardViews
        mDetector = new GestureDetectorCompat(getContext(), gestureListener);

        // Init ConnectionBroadcastReceiver
        mConnectionReceiver = new ConnectionBroadcastReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start so the restore*FromTittle callbacks reach this fragment while
        // it is visible.
        mCommandResponseReceiver.setDeviceCurrentModeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // instantiate callback
        try {
            // A parent of the wrong type raises ClassCastException, which is rethrown with the
            // parent's description in the message.
            mOnFirstFunctionPageListener = (OnFirstFunctionPageListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnFirstFunctionPageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // release callback
        mOnFirstFunctionPageListener = null;
    }

    @Override
    public void onResume() {
        // The connection receiver is registered here and unregistered in onPause, so disconnect
        // handling happens only while the fragment is resumed.
        super.onResume();

        // Register ConnectionBroadcastReceiver
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mConnectionReceiver, new IntentFilter(ServicePreferences.CONNECTION));


        // Reset Friends button state
        vTextFriends.setSelected(false);
        // Undoes onFriendsSwitchClicked, which selected the friends card and raised its elevation
        // to 20 before opening FriendsActivity; on return the shadow animates back to 0.
        vImageFriends.setSelected(false);

        // Set Friends Button Elevation to normal
        ViewDisplayUtils.onCreateShadowAnimator(vBtnFriendsSwitch, 20, 0).start();

        // InitProfile image button
        onCreateProfileImage();

    }

    @Override
    public void onPause() {
        // Unregisters before super so no broadcast reaches the fragment during the pause.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mConnectionReceiver);
        super.onPause();
    }

    /**
     * Handle States
     * - Create view hierarchy
     * - ViewCreated
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_first_function_page, container, false);
        // Fills every @BindView field; onViewCreated and all later UI code depend on this running
        // first.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Restores the seekbars and colour buttons before the listeners are attached.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Init UI elements
        onCreateSeekBarIntensity(view);
        onCreateSeekBarMusicSensitivity();
        onCreateColorPickerView();

        // Setup listeners
        vTittleSwitchClock.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                // A pressed switch means clock mode is shown as on, so the click sends the off
                // command, clears CLOCK_ON and redraws; otherwise it sends clockOn and redraws
                // from the stored flags.
                if (vTittleSwitchClock.isPressed()) {
                    clockOff();
                    onHandleClockOff();
                } else {
                    clockOn();
                    onHandleClockOn();
                }
            }
        });

        // A left swipe on the switch asks the parent to open the clock mode page rather than
        // toggling.
        vTittleSwitchClock.setOnSwitchSwipeLeftListener(new TittleSwitch.OnSwitchSwipeLeftListener() {
            @Override
            public void onSwitchSwipedLeft(int viewId) {
                mModeChangeCallback.updateMode(Mode.CLOCK, false);
            }
        });

        vTittleSwitchEmoji.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                // Same toggle pattern as the clock switch, using the EMOJI_ON flag.
                if (vTittleSwitchEmoji.isPressed()) {
                    emojiOff();
                    onHandleEmojiOff();
                } else {
                    emojiOn();
                    onHandleEmojiOn();
                }
            }
        });

        vTittleSwitchEmoji.setOnSwitchSwipeLeftListener(new TittleSwitch.OnSwitchSwipeLeftListener() {
            @Override
            public void onSwitchSwipedLeft(int viewId) {
                mModeChangeCallback.updateMode(Mode.EMOJI, false);
            }
        });

        vTittleSwitchMood.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                // Same toggle pattern, using MOOD_ON; unlike the card tap in onMoodSwitchClicked,
                // this path does not check LAST_MOOD_ID.
                if (vTittleSwitchMood.isPressed()) {
                    moodOff();
                    onHandleMoodOff();
                } else {
                    moodOn();
                    onHandleMoodOn();
                }
            }
        });

        vTittleSwitchMood.setOnSwitchSwipeLeftListener(new TittleSwitch.OnSwitchSwipeLeftListener() {
            @Override
            public void onSwitchSwipedLeft(int viewId) {
                mModeChangeCallback.updateMode(Mode.MOOD, false);
            }
        });

        vTittleSwitchMusic.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                // Same toggle pattern, using MUSIC_ON.
                if (vTittleSwitchMusic.isPressed()) {
                    musicOff();
                    onHandleMusicOff();
                } else {
                    musicOn();
                    onHandleMusicOn();
                }
            }
        });

        vTittleSwitchMusic.setOnSwitchSwipeLeftListener(new TittleSwitch.OnSwitchSwipeLeftListener() {
            @Override
            public void onSwitchSwipedLeft(int viewId) {
                mModeChangeCallback.updateMode(Mode.MUSIC, false);
            }
        });

        vTittleSwitchMore.setOnSwitchClickListener(new TittleSwitch.OnSwitchClickListener() {
            @Override
            public void onSwitchClicked(int viewId) {
                // Forwards the More click to the parent fragment, which handles the switch to the
                // second page.
                mOnFirstFunctionPageListener.onSecondFunctionPageClicked();
            }
        });

        // For CardView buttons => Touch => switch action
        vBtnLampSwitch.setOnTouchListener(this);
        // For Friends button => touch => action
        vBtnFriendsSwitch.setOnTouchListener(this);

        vBtnUserProfile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the profile screen; onResume reloads the avatar when the user
                        // comes back.
                        startActivity(new Intent(getContext(), ProfileActivity.class));
                    }
                }
        );
    }



    /**
     * Loads the avatar URL of the logged-in user, showing the placeholder drawable until the image
     * arrives; called on every resume.
     */
    private void onCreateProfileImage() {
        LoginUser user = prefs.getLoginUser();
        Picasso.with(getContext()).
                load(user.getAvatar()).
                placeholder(R.drawable.profile_image_placeholder).
                into(vImageProfile);
    }

    /**
     * The large button opens the picker dialog, the recent button resends the last colour, and the
     * favourite button toggles the popup.
     */
    private void onCreateColorPickerView() {
        vBtnColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });

        // LoadColor ColorButton's  background
        displayRecentColorOne();
        vBtnColorPickerRecent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is passed only to satisfy the callback signature;
                // onRecentColorSelected ignores it.
                onRecentColorSelected(colorPrefs.getLastSelectedColor(), 0);
            }
        });

        vBtnColorPickerFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is flipped first and then used as the show or hide flag; the
                // popup's dismiss listener clears it, so the next click opens the panel again.
                v.setSelected(!v.isSelected());
                showFavouriteColorPanel(v.isSelected());
            }
        });
    }

    private void showFavouriteColorPanel(boolean isShown) {
        // Built once with this fragment as its colour callback; the dismiss listener keeps the
        // favourite button's selected state in step when the popup closes itself.
        if (popUpWindow == null) {
            popUpWindow = new ColorPickerPopupWindow(getContext(), this);

            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    vBtnColorPickerFavourite.setSelected(false);
                }
            });
        }
        if (isShown) {
            // Reloads the colours on every show so a favourite added since the last showing
            // appears.
            popUpWindow.loadColors();
            // Shown at the bottom of the root view, offset by 10 px in x and y.
            popUpWindow.showAtLocation(vRootView, Gravity.BOTTOM, 10, 10);
        } else {
            popUpWindow.dismiss();
        }
    }

    private void showColorPicker() {
        FragmentManager fm = getFragmentManager();
        ColorPickerDialogFragment colorPickerDialog = new ColorPickerDialogFragment();
        // Setting this fragment as the target lets the dialog reach it through getTargetFragment.
        colorPickerDialog.setTargetFragment(this, 0);
        colorPickerDialog.show(fm, ColorPickerDialogFragment.TAG);
    }

    private void displayRecentColorOne() {
        // Only a stored colour makes the button visible and tints it, for example "FF8800" becomes
        // Color.parseColor("#FF8800"); with no colour the button keeps its layout visibility.
        if (!TextUtils.isEmpty(colorPrefs.getLastSelectedColor())) {
            vBtnColorPickerRecent1.setVisibility(View.VISIBLE);
            vBtnColorPickerRecent1.setColorFilter(Color.parseColor("#" + colorPrefs.getLastSelectedColor()));
        }
    }

    private void onCreateSeekBarMusicSensitivity() {
        // The stored value is applied before the listener is attached, so restoring it sends no
        // command.
        vSeekbarMusicSensitivity.setProgress(prefs.getLastSensitivity());
        vSeekbarMusicSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every drag step stores the value and resends the music command when music is on,
                // and onStopTrackingTouch sends the final value once more.
                changeSensitivity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeSensitivity(seekBar.getProgress());
            }
        });

    }

    private void onCreateSeekBarIntensity(View view) {
        vSeekBarIntensity = (VerticalSeekBar) view.findViewById(R.id.device_light_intensity_control);
        // Restored before the listener is attached; this seekbar reacts only when a drag ends, so
        // one drag sends a single command.
        vSeekBarIntensity.setProgress(prefs.getLastIntensity());
        vSeekBarIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeIntensity(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onHandleLampActionResult(boolean isLampOn) {
        // A device report that the lamp is on marks it through setFunctionOn, while a report that
        // it is off only clears LAMP_ON; the lamp button is then redrawn from the reported state.
        if (isLampOn) {
            prefs.setFunctionOn(PrefKey.LAMP_ON);
        }
        else {
            prefs.putValue(PrefKey.LAMP_ON, false);
        }

        if (isLampOn) {
            setLampButton();
        } else {
            // Reset Lamp Light UI
            resetLampButton();
        }
    }

    /**
     * Draws the lamp as on: label selected, animated gif playing, lamp card grown to 0.66 with
     * elevation 20, colour picker guideline moved to 0.33, and the intensity seekbar synced with
     * the stored value.
     */
    private void setLampButton() {


        if (vTextLampLabel != null) {
            vTextLampLabel.setSelected(true);
        }
        controlButtonImage(vGifImageLamp, vImageLamp, true);

        // Display Current Color
        displayRecentColorOne();

        // Set Lamp Button Text
        vTextLampLabel.setSelected(true);

        // Set Image
        controlButtonImage(vGifImageLamp, vImageLamp, true);

        // Resize button
        onCreateButtonAnimator(vBtnLampSwitch, 20, GUIDELINE_VERTICAL_PERCENTAGE_2, vGuidelineFirstRow).start();
        // Move left in with Button resize
        onCreateButtonAnimator(vBtnLampColorPicker, 0, GUIDELINE_VERTICAL_PERCENTAGE_1, vGuidelineColorPicker).start();

        // Set seekbar
        vSeekBarIntensity.setProgress(prefs.getLastIntensity());

    }

    /**
     * Shrinks the lamp card back to 0.33 with no elevation, and moves the colour picker guideline
     * to 0 so the picker box collapses.
     */
    private void resetLampButton() {
        // Reset button's text
        vTextLampLabel.setSelected(false);

        // Reset button's icon
        controlButtonImage(vGifImageLamp, vImageLamp, false);

        // Reset elevation and size
        onCreateButtonAnimator(vBtnLampSwitch, 0, GUIDELINE_VERTICAL_PERCENTAGE_1, vGuidelineFirstRow).start();
        onCreateButtonAnimator(vBtnLampColorPicker, 0, 0.0F, vGuidelineColorPicker).start();

    }

    /**
     * Redraws all five buttons from their prefs flags, where a missing flag counts as off. It runs
     * after every state change, and the lamp animations start from the current guideline value, so
     * repeated calls in the same state animate from the target to the same target and show no
     * change.
     */
    public void updateSelections() {
        if (!prefs.getValue(PrefKey.EMOJI_ON, false)) {
            resetEmojiButton();
        } else {
            setEmojiButton();
        }
        if (!prefs.getValue(PrefKey.CLOCK_ON, false)) {
            resetClockButton();
        } else {
            setClockButton();
        }
        if (!prefs.getValue(PrefKey.LAMP_ON, false)) {
            resetLampButton();
        } else {
            setLampButton();
        }
        if (!prefs.getValue(PrefKey.MUSIC_ON, false)) {
            resetMusicButton();
        } else {
            setMusicButton();
        }
        if (!prefs.getValue(PrefKey.MOOD_ON, false)) {
            resetMoodButton();
        } else {
            setMoodButton();
        }
    }

    @Override
    public void onHandleClockOn() {
        updateSelections();
    }

    private void setClockButton() {

        // Looks up the animation stored under LAST_CLOCK_ID, default 0; if one is found, the label
        // includes its name. The switch is pressed either way.
        EmojiAnimation emojiAnimation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_CLOCK_ID, 0));
        if (emojiAnimation != null) {
            vTittleSwitchClock.setText(getString(R.string.main_clock_with_name, emojiAnimation.getName()));

        }

        vTittleSwitchClock.setPressed(true);
    }

    @Override
    public void onHandleClockOff() {
        // Clears CLOCK_ON before redrawing so updateSelections resets the clock button.
        prefs.putValue(PrefKey.CLOCK_ON, false);
        updateSelections();
    }

    /**
     * Swaps the static icon for the gif when on, and the reverse when off; INVISIBLE keeps the
     * space of the hidden view, and the gif is paused whenever it is hidden.
     */
    private void controlButtonImage(GifMovieView gifMovieView, ImageView imageView, boolean isOn) {
        // Display Image
        if (isOn) {
            gifMovieView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            gifMovieView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
        // Play Gif
        gifMovieView.setPaused(!isOn);
    }

    @Override
    public void onHandleEmojiOff() {
        prefs.putValue(PrefKey.EMOJI_ON, false);
        updateSelections();
    }

    @Override
    public void onHandleEmojiOn() {
        updateSelections();
    }

    private void setEmojiButton() {

        // Same lookup as setClockButton, using LAST_EMOJI_ID.
        EmojiAnimation emojiAnimation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_EMOJI_ID, 0));
        if (emojiAnimation != null)
            vTittleSwitchEmoji.setText(getString(R.string.main_emoji_with_name, emojiAnimation.getName()));

        vTittleSwitchEmoji.setPressed(true);
    }

    @Override
    public void onHandleMoodOff() {
        prefs.putValue(PrefKey.MOOD_ON, false);
        updateSelections();
    }

    @Override
    public void onHandleMoodOn() {
        updateSelections();
    }

    private void setMoodButton() {
        // Unlike clock and emoji, the switch is pressed only when an animation is found for
        // LAST_MOOD_ID.
        EmojiAnimation emojiAnimation = getHelper().getEmojiAnimation(prefs.getValue(PrefKey.LAST_MOOD_ID, 0));

        if (emojiAnimation != null) {
            vTittleSwitchMood.setText(getString(R.string.main_mood_lighting_with_name, emojiAnimation.getName()));
            vTittleSwitchMood.setPressed(true);
        }

    }

    @Override
    public void onHandleMusicOn() {
        updateSelections();
    }

    private void setMusicButton() {

        vTittleSwitchMusic.setPressed(true);

        // Raises the music controller's shadow from its current elevation to 20.
        ViewDisplayUtils.onCreateShadowAnimator(vMusicController, (int) ViewCompat.getElevation(vMusicController), 20).start();
    }

    @Override
    public void onHandleMusicOff() {
        prefs.putValue(PrefKey.MUSIC_ON, false);
        updateSelections();
    }

    /**
     * Each change*Intensity helper resends the on command for its function only when that
     * function's flag is set, so the new LAST_INTENSITY takes effect; lightOn reads the stored
     * intensity itself.
     */
    private void changeLightModeIntensity() {
        if (prefs.getValue(PrefKey.LAMP_ON, false)) {
            lightOn(colorPrefs.getLastSelectedColor());
        }
    }

    private void changeClockIntensity() {
        if (prefs.getValue(PrefKey.CLOCK_ON, false)) {
            clockOn();
        }
    }

    private void changeEmojiIntensity() {
        if (prefs.getValue(PrefKey.EMOJI_ON, false)) {
            emojiOn();
        }
    }

    private void changeMoodIntensity() {
        if (prefs.getValue(PrefKey.MOOD_ON, false)) {
            moodOn();
        }
    }

    private void changeMusicIntensity() {
        if (prefs.getValue(PrefKey.MUSIC_ON, false)) {
            musicOn();
        }
    }

    private void onModeSwitchClicked() {
        // Friends is handled before the switch; a mode matching none of the cases does nothing.
        if (mode == Mode.FRIENDS) {
            onFriendsSwitchClicked();
        } else {
            switch (mode) {
                case Mode.LAMP:
                    onLightSwitchClicked();
                    break;
                case Mode.EMOJI:
                    onEmojiSwitchClicked();
                    break;
                case Mode.CLOCK:
                    onClockSwitchClicked();
                    break;
                case Mode.MOOD:
                    onMoodSwitchClicked();
                    break;
                case Mode.MUSIC:
                    onMusicSwitchClicked();
                    break;
            }
        }
    }

    /**
     * Raises the friends card and selects its text and icon before opening FriendsActivity;
     * onResume undoes both.
     */
    private void onFriendsSwitchClicked() {

        // Set the elevation
        ViewDisplayUtils.onCreateShadowAnimator(vBtnFriendsSwitch, 0, 20).start();
        vImageFriends.setSelected(true);
        vTextFriends.setSelected(true);
        startActivity(new Intent(getContext(), FriendsActivity.class));

    }

    private void changeSensitivity(int sensitivity) {
        // Set sensitivity
        prefs.putValue(PrefKey.LAST_SENSITIVITY, sensitivity);
        if (prefs.getValue(PrefKey.MUSIC_ON, false)) {
            musicOn();
        }

    }

    private void changeIntensity(int intensity) {
        // Stored before dispatch so the resent command uses it; for example, with clock current
        // and CLOCK_ON set, clockOn is resent. The default case falls back to the lamp, which
        // still acts only when LAMP_ON is set.
        prefs.putValue(PrefKey.LAST_INTENSITY, intensity);
        switch (prefs.getCurrentFunction()) {
            case Mode.LAMP:
                changeLightModeIntensity();
                break;
            case Mode.EMOJI:
                changeEmojiIntensity();
                break;
            case Mode.CLOCK:
                changeClockIntensity();
                break;
            case Mode.MOOD:
                changeMoodIntensity();
                break;
            case Mode.MUSIC:
                changeMusicIntensity();
                break;
            default:
                changeLightModeIntensity();
        }
    }

    private boolean lightOn(String color) {
        // The && short-circuits, so when the service is not bound nothing is sent and false is
        // returned.
        return mRequestBound && mRequestService.lightOn(color, prefs.getLastIntensity(), CommandUtils.Action.LAMP_ON);
    }

    private boolean lightOff() {
        return mRequestBound && mRequestService.lightOff();
    }

    private void onLightSwitchClicked() {
        // Toggles by current function; the lamp flags change and the UI redraws only when the
        // command reports success.
        if (prefs.getCurrentFunction() == Mode.LAMP) {
            if (lightOff()) {
                prefs.putValue(PrefKey.LAMP_ON, false);
                updateSelections();
            }
        } else {
            if (lightOn(colorPrefs.getLastSelectedColor())) {
                prefs.setFunctionOn(PrefKey.LAMP_ON);
                updateSelections();
            }
        }
    }

    private void onClockSwitchClicked() {
        // Unlike the other toggles, this path sets the switch's pressed state directly instead of
        // calling updateSelections, so the clock label is not refreshed.
        if (prefs.getCurrentFunction() == Mode.CLOCK) {
            if (clockOff()) {
                prefs.putValue(PrefKey.CLOCK_ON, false);
                vTittleSwitchClock.setPressed(false);
            }
        } else {
            if (clockOn()) {
                vTittleSwitchClock.setPressed(true);
            }
        }
    }

    private void onEmojiSwitchClicked() {
        // The return value of emojiOn is ignored, so the redraw happens even if no command was
        // sent.
        if (prefs.getCurrentFunction() != Mode.EMOJI) {
            emojiOn();
            onHandleEmojiOn();
        } else {
            emojiOff();
            prefs.putValue(PrefKey.EMOJI_ON, false);
            onHandleEmojiOff();
        }
    }

    private void onMoodSwitchClicked() {
        // A LAST_MOOD_ID of 0 sends no command and instead calls updateMode with true for the
        // current card.
        if (prefs.getValue(PrefKey.LAST_MOOD_ID, 0) == 0) {
            mModeChangeCallback.updateMode(mode, true);
        } else {
            if (prefs.getCurrentFunction() != Mode.MOOD ) {
                moodOn();
                onHandleMoodOn();
            } else {
                moodOff();
                prefs.putValue(PrefKey.MOOD_ON, false);
                onHandleMoodOff();
            }
        }
    }

    private void onMusicSwitchClicked() {
        if (prefs.getCurrentFunction() != Mode.MUSIC) {
            musicOn();
            onHandleMusicOn();
        } else {
            musicOff();
            prefs.putValue(PrefKey.MUSIC_ON, false);
            onHandleMusicOff();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Maps the touched view to mode before the detector runs; an unlisted id keeps the
        // previous mode. In this class only the lamp and friends cards register this listener.
        switch (view.getId()) {
            case R.id.device_lamp_switch_button:
                mode = Mode.LAMP;
                break;
            case R.id.device_clock_mode_button:
                mode = Mode.CLOCK;
                break;
            case R.id.device_emoji_btn:
                mode = Mode.EMOJI;
                break;
            case R.id.device_mood_switch_button:
                mode = Mode.MOOD;
                break;
            case R.id.device_music_switch_button:
                mode = Mode.MUSIC;
                break;
            case R.id.device_friends_switch_button:
                mode = Mode.FRIENDS;
                break;
            default: {
            }
        }
        // The detector's result is returned so that onDown's true keeps the gesture's remaining
        // events coming.
        return mDetector.onTouchEvent(motionEvent);
    }

    private float getGuidelinePercentage(Guideline guideline) {
        // Reads the live guidePercent so animations start from wherever the guideline currently
        // sits, including mid-animation.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        return layoutParams.guidePercent;
    }

    @NonNull
    private AnimatorSet onCreateButtonAnimator(View view, int endShadow, float endPercentage, Guideline guideline) {
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator shadowAnimator = ViewDisplayUtils.onCreateShadowAnimator(view, (int) ViewCompat.getElevation(view), endShadow);
        ValueAnimator resizeAnimator = onCreateResizeAnimator(getGuidelinePercentage(guideline), endPercentage, guideline);


        animatorSet.playTogether(shadowAnimator, resizeAnimator);
        return animatorSet;
    }

    @NonNull
    private ValueAnimator onCreateResizeAnimator(float startPercentage, float endPercentage, Guideline guideline) {
        // Animates the guideline fraction over 600 ms, for example 0.33 to 0.66 when the lamp
        // turns on.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startPercentage, endPercentage);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                lp.guidePercent = val;
                // Re-setting the layout params on each frame is what makes the ConstraintLayout
                // lay out again at the new fraction.
                guideline.setLayoutParams(lp);
            }
        });
        valueAnimator.setDuration(600);
        return valueAnimator;
    }

    @Override
    public void onConnected(SocketResponse response) {

    }

    @Override
    public void onDisconnected(SocketResponse response) {
        // Only a successful disconnect response passes "RESET" to setFunctionOn and redraws all
        // buttons from the resulting flags.
        if (response.isSuccess()) {
            prefs.setFunctionOn("RESET");
            updateSelections();
        }

    }


    private void resetClockButton() {
        vTittleSwitchClock.setPressed(false);
        vTittleSwitchClock.setText(R.string.main_clock);
        // Resetting the clock button also closes the favourite colour popup if it is open.
        if (popUpWindow != null && popUpWindow.isShowing())
            popUpWindow.dismiss();

    }

    private void resetMusicButton() {
        vTittleSwitchMusic.setPressed(false);
    }

    private void resetMoodButton() {
        vTittleSwitchMood.setPressed(false);
        vTittleSwitchMood.setText(R.string.main_mood_lighting);
    }

    private void resetEmojiButton() {
        vTittleSwitchEmoji.setPressed(false);
        vTittleSwitchEmoji.setText(R.string.main_emoji);
    }

    @Override
    public void onColorChanged(String color) {
        // The colour is stored as the last selected colour only when the lamp command is sent
        // successfully, then the lamp is marked on and redrawn.
        if (lightOn(color)) {
            colorPrefs.setLastSelectedColor(color);
            prefs.setFunctionOn(PrefKey.LAMP_ON);
            updateSelections();
        }
    }

    @Override
    public void onColorSelected(String color) {
        // Refreshes the recent button from colorPrefs before sending; this method does not store
        // color itself.
        displayRecentColorOne();
        if (lightOn(color)) {
            prefs.setFunctionOn(PrefKey.LAMP_ON);
            updateSelections();
        }
    }

    @Override
    public void onRecentColorSelected(String color, int position) {
        // Treated the same as a picker selection; position is not used.
        onColorSelected(color);
    }

    @Override
    public void restoreEmojiStateFromTittle(int emojiId) {
        // The device reported its current emoji: the id and flag are stored so the redraw shows
        // the emoji's name.
        prefs.putValue(PrefKey.LAST_EMOJI_ID, emojiId);
        prefs.setFunctionOn(PrefKey.EMOJI_ON);
        onHandleEmojiOn();
    }

    @Override
    public void restoreMoodStateFromTittle(int moodId) {
        // Same restore for mood; storing a non-zero id also lets the next card tap toggle mood
        // instead of opening mode selection.
        prefs.putValue(PrefKey.LAST_MOOD_ID, moodId);
        prefs.setFunctionOn(PrefKey.MOOD_ON);
        onHandleMoodOn();
    }

    @Override
    public void restoreMusicStateFromTittle(int musicId) {
        // Same restore for music; setMusicButton does not read the stored id.
        prefs.putValue(PrefKey.LAST_MUSIC_ID, musicId);
        prefs.setFunctionOn(PrefKey.MUSIC_ON);

        onHandleMusicOn();
    }

    @Override
    public void restoreClockStateFromTittle(int clockId) {
        // Same restore for clock; the stored id selects the name shown by setClockButton.
        prefs.putValue(PrefKey.LAST_CLOCK_ID, clockId);
        prefs.setFunctionOn(PrefKey.CLOCK_ON);
        onHandleClockOn();
    }
}
