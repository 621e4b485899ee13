/*
 * Sends commands to the lamp device. Each public request method builds a packet with CommandUtils
 * and starts a background thread that calls lockAction with an action code before sendRequest. The
 * animation-style requests first store the animation and the action code to restore in shared
 * fields. As transfer callbacks arrive, sendAnimationPacket walks an AnimationHolder over the
 * stored animation. It sends binary data packets under BINARY_DATA_SENDING until none are left,
 * then locks the stored animation action again. onHandleAnimationOn clears this shared state.
 */
package com.taltazo.tittle.support.service;

import android.content.Intent;
import android.util.Log;

import com.taltazo.tittle.android.animation.AnimationHolder;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.animation.EmojiGroup;
import com.taltazo.tittle.support.utils.CommandUtils;

/**
 * Implement the request to send through a socket
 * Handle also the request which has a response
 */
public class SendRequestService extends CommandService {
    private static final String TAG = SendRequestService.class.getSimpleName();

    /**
     * Animation whose data packets are streamed next; the On methods set it on the caller's
     * thread, and the response callbacks read it later.
     */
    private EmojiAnimation emojiAnimation;
    /**
     * Packet iterator over emojiAnimation. It is created on first use and set back to null after
     * the last packet, so the next transfer asks AnimationHolder.getInstance again.
     */
    private AnimationHolder holder;
    /**
     * Action code that is locked again once all packets are sent. It is 0 for a type
     * getAnimationAction does not list, and -1 after onHandleAnimationOn.
     */
    private int lastAnimationAction;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int action = intent.getIntExtra("ServiceAction", 0);
            switch (action) {
                case BundleArgument.Service.Action.CHECK_FIRMWARE:
                    // A firmware check is served by asking the device for its status.
                    onStartGetDeviceStatus();
                    break;
                default:
            }
        }
        return START_STICKY;
    }

    /**
     * Retrieve all the saved timers from tittle
     */
    public boolean queryTimers(final int timerIndex) {
        // The lock and send run on a new thread so the caller returns at once; true only means the
        // thread was started, not that the device answered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockAction(CommandUtils.Action.QUERY_TIMERS);
                sendRequest(CommandUtils.onCreateQueryTimersPacket(timerIndex));
            }
        }).start();
        return true;
    }

    /**
     * Switch on the light
     */
    public boolean lightOn(final String color, final int intensity, final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock code is whatever the caller passes, which lets lightOff, clockOff,
                // musicOff and animationOff reuse this packet with their own off codes.
                lockAction(action);
                sendRequest(CommandUtils.onCreateLightOnPacket(color, intensity));
            }
        }).start();
        return true;
    }

    /**
     * Switch off the light
     */
    public boolean lightOff() {
        // Off is a light-on packet with LIGHT_OFF_COLOR and intensity 0, locked under LAMP_OFF.
        return lightOn(CommandUtils.LIGHT_OFF_COLOR, 0, CommandUtils.Action.LAMP_OFF);
    }

    public boolean clockOn(final int intensity, final int type, final EmojiAnimation animation) {
        // Stored before the thread starts so the packet callbacks can stream this animation. The
        // type picks lastAnimationAction; for example, EmojiGroup.CLOCK maps to CLOCK_ON.
        this.emojiAnimation = animation;
        this.lastAnimationAction = getAnimationAction(type);
        getHelper().saveRecentAnimations(emojiAnimation, type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockAction(CommandUtils.Action.CLOCK_ON);
                sendRequest(CommandUtils.onCreateClockOnPacket(intensity, animation));
            }
        }).start();
        return false;
    }

    public boolean clockOff() {
        return lightOn(CommandUtils.LIGHT_OFF_COLOR, 0, CommandUtils.Action.CLOCK_OFF);
    }

    /**
     * Activate the selected animation on the device
     * @param emojiAnimation to be activated
     * @param intensity for the animation
     * @return true once the request has been started
     */
    public boolean animationOn(final EmojiAnimation emojiAnimation, final int intensity, final int type) {
        this.emojiAnimation = emojiAnimation;
        this.lastAnimationAction = getAnimationAction(type);
        getHelper().saveRecentAnimations(emojiAnimation, type);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread reads the lastAnimationAction field when it runs, not a captured
                // copy, so it sees whatever the latest On call stored.
                lockAction(lastAnimationAction);
                sendRequest(CommandUtils.onCreateAnimationOnPacket(type, emojiAnimation, intensity));
            }
        }).start();
        return true;
    }

    /**
     * Same flow as animationOn, but the animation is not recorded among recent ones, and type is
     * used only to choose the action code.
     */
    public boolean paintOn(final EmojiAnimation emojiAnimation, final int intensity, final int type) {
        this.emojiAnimation = emojiAnimation;
        this.lastAnimationAction = getAnimationAction(type);

        new Thread(new Runnable() {
            @Override
            public void run() {
                lockAction(lastAnimationAction);
                sendRequest(CommandUtils.onCreatePaintOnPacket(emojiAnimation, intensity));
            }
        }).start();
        return true;
    }

    /**
     * Map an animation type to the action used to lock the connection
     */
    private int getAnimationAction(int type) {
        // Types not listed below leave the action at 0.
        int action = 0;
        switch (type) {
            case EmojiGroup.EMOJI:
                action = CommandUtils.Action.EMOJI_ON;
                break;
            case EmojiGroup.MOOD:
                action = CommandUtils.Action.MOOD_ON;
                break;
            case EmojiGroup.CLOCK:
                action = CommandUtils.Action.CLOCK_ON;
                break;
            case EmojiGroup.MUSIC:
                action = CommandUtils.Action.MUSIC_ON;
                break;
            case EmojiGroup.PREVIEW:
                action = CommandUtils.Action.PREVIEW;
                break;
        }
        return action;
    }

    public boolean animationOff(int type) {
        // Only EMOJI and MOOD have their own off codes; every other type, CLOCK and MUSIC
        // included, is locked as LAMP_OFF here.
        switch (type) {
            case EmojiGroup.EMOJI:
                return lightOn(CommandUtils.LIGHT_OFF_COLOR, 0, CommandUtils.Action.EMOJI_OFF);
            case EmojiGroup.MOOD:
                return lightOn(CommandUtils.LIGHT_OFF_COLOR, 0, CommandUtils.Action.MOOD_OFF);
            default:
                return lightOn(CommandUtils.LIGHT_OFF_COLOR, 0, CommandUtils.Action.LAMP_OFF);
        }
    }

    public boolean musicOn(final int intensity, final int sensitivity, final EmojiAnimation animation) {
        this.emojiAnimation = animation;
        // MUSIC maps to MUSIC_ON, the same code the thread locks, so that is what is restored
        // after the data transfer.
        this.lastAnimationAction = getAnimationAction(EmojiGroup.MUSIC);
        getHelper().saveRecentAnimations(emojiAnimation, EmojiGroup.MUSIC);
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockAction(CommandUtils.Action.MUSIC_ON);
                sendRequest(CommandUtils.onCreateMusicVisualizerPacket(intensity, sensitivity, animation));
            }
        }).start();
        return true;
    }

    public boolean musicOff() {
        return lightOn(CommandUtils.LIGHT_OFF_COLOR, 0, CommandUtils.Action.MUSIC_OFF);
    }

    /**
     * Sends the next binary chunk of emojiAnimation. The holder is advanced with the index and
     * status the device last reported, and its packet is sent under BINARY_DATA_SENDING. Once
     * hasNext is false, the stored animation action is locked again and the holder is dropped.
     */
    private void sendAnimationPacket(int lastSuccessPacketIndex, byte status) {
        if (holder == null) {
            holder = AnimationHolder.getInstance(emojiAnimation);
        }

        if (holder.hasNext()) {
            try {
                lockAction(CommandUtils.Action.BINARY_DATA_SENDING);
                holder.next(lastSuccessPacketIndex, status);
                sendRequest(holder.getPacket());
            } catch (NegativeArraySizeException e) {
                e.printStackTrace();
            }
        } else {
            lockAction(lastAnimationAction);
            holder = null;
        }
    }

    /**
     * Older path with no reported index. A retransmit passes the holder's current index minus one
     * (index 3 becomes 2), while a normal send passes it unchanged; both use status 0.
     */
    @Deprecated
    private void sendAnimationPacket(boolean isRetransmit) {
        if (holder == null) {
            holder = AnimationHolder.getInstance(emojiAnimation);
        }

        if (isRetransmit) {
            sendAnimationPacket(holder.getPacketIndex()-1, (byte) 0);
        } else {
            sendAnimationPacket(holder.getPacketIndex(), (byte) 0);
        }
    }

    @Override
    @Deprecated
    public void onHandlePacketTransmitted() {
        sendAnimationPacket(false);
    }

    @Override
    public void onHandlePacketTransmitted(int lastSuccessPacketIndex, byte status) {
        sendAnimationPacket(lastSuccessPacketIndex, status);
    }

    @Override
    @Deprecated
    public void onHandleRetransmit() {
        sendAnimationPacket(true);
    }

    @Override
    public void onHandleDataNotReady() {
        // With no stored animation, for example after onHandleAnimationOn has cleared it, there is
        // nothing to stream.
        if(emojiAnimation == null){
            Log.d(TAG, "Ignored request for data as emojiAnimation was null");
            return;
        }
        // The holder is fetched again even if one exists. Then -1 is passed as the last successful
        // index, together with status byte 0x21.
        holder = AnimationHolder.getInstance(emojiAnimation);
        sendAnimationPacket(-1, (byte) 0x21);
    }

    @Override
    public void onHandleAnimationOn() {
        // Resets the streaming state so later packet callbacks start from nothing; -1 marks that
        // no action is pending.
        emojiAnimation = null;
        holder = null;
        lastAnimationAction = -1;
    }

    public boolean updateDeviceName(final String tittleName) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                lockAction(CommandUtils.Action.RENAME_DEVICE);
                sendRequest(CommandUtils.onCreateSetDeviceNamePacket(tittleName));
                // A result intent carrying a stub positive ack is broadcast as soon as sendRequest
                // returns, without reading any reply from the device.
                Intent intent = onCreateResultIntent(CommandUtils.onCreateStubPositiveAck());
                sendBroadcast(intent);
            }
        }).start();
        return false;
    }

    public void onStartGetDeviceStatus() {
        // Also reached from onStartCommand for CHECK_FIRMWARE.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockAction(CommandUtils.Action.GET_DEVICE_STATUS);
                sendRequest(CommandUtils.onCreateGetDeviceStatus());
            }
        }).start();
    }

    public void onStartGetCurrentMode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                lockAction(CommandUtils.Action.GET_CURRENT_MODE);
                sendRequest(CommandUtils.onCreateGetCurrentMode());
            }
        }).start();
    }
}
