/*
 * Decodes device replies, which arrive as the byte-array extra resultByteArray of a broadcast, and
 * hands them to registered callbacks. onReceive first sorts replies by their leading bytes (device
 * status, timer, current mode, emoji not ready). Only when none of these match does it fall back
 * to the commandAction extra, which names the command that was sent. Lamp and mode on/off results
 * go to ResultReceiver and packet-transfer results go to AnimationResultReceiver. Name, rename,
 * smart-config and current-mode results go to optional listeners that are set through setters and
 * null-checked before use. As a side effect, light intensity and recent colours are written to the
 * Prefs and ColorPrefs singletons.
 */
package com.taltazo.tittle.support.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltazo.tittle.support.utils.ColorPrefs;
import com.taltazo.tittle.support.utils.CommandUtils;
import com.taltazo.tittle.support.utils.FormatUtils;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.PrintUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ResponseBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ResponseBroadcastReceiver.class.getSimpleName();

    /**
     * Each constructor fills both this field and resultReceiver, so the dispatch code calls them
     * without null checks.
     */
    private AnimationResultReceiver animationResultReceiver;
    private ResultReceiver resultReceiver;
    /**
     * This listener and the ones beside it stay null until their setters run, and replies meant
     * for them are dropped until then.
     */
    private SmartConfigListener smartConfigListener;
    private DeviceStatusReceiver deviceStatusReceiver;
    private RenameDeviceResultReceiver renameDeviceResultReceiver;
    private DeviceCurrentModeListener mDeviceCurrentModeListener;

    /**
     * The given receiver is paired with a SimpleAnimationResultReceiver, so animation replies
     * always have a target.
     */
    public ResponseBroadcastReceiver(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
        this.animationResultReceiver = new SimpleAnimationResultReceiver();
    }

    /**
     * A ResultReceiver whose methods do nothing is installed here, so lamp and mode results from
     * onReceive are discarded instead of failing on null.
     */
    public ResponseBroadcastReceiver(AnimationResultReceiver animationResultReceiver) {
        this.animationResultReceiver = animationResultReceiver;
        this.resultReceiver = new ResultReceiver() {
            @Override
            public void onHandleLampActionResult(boolean isSuccess) {
                //do nothing
            }

            @Override
            public void onHandleClockOn() {
                //do nothing
            }

            @Override
            public void onHandleClockOff() {
                //do nothing
            }

            @Override
            public void onHandleEmojiOff() {
                //do nothing
            }

            @Override
            public void onHandleEmojiOn() {
                //do nothing
            }

            @Override
            public void onHandleMoodOff() {
                //do nothing
            }

            @Override
            public void onHandleMoodOn() {
                //do nothing
            }

            @Override
            public void onHandleMusicOn() {
                //do nothing
            }

            @Override
            public void onHandleMusicOff() {
                //do nothing
            }
        };
    }

    public void setRenameDeviceResultReceiver(RenameDeviceResultReceiver resultReceiver) {
        this.renameDeviceResultReceiver = resultReceiver;
    }

    /**
     * This matches only when the hex text of the whole reply equals the fixed pattern, so any
     * extra or missing byte makes it false.
     */
    private static boolean isEmojiDataNotReady(byte[] result) {
        return "00 00 20 01 01 0d 0a ".equals(PrintUtils.hex(result));
    }

    /**
     * The result is true when the hex text of the reply starts with 81. If taking that
     * two-character prefix throws, for example on shorter text, the error is logged and false is
     * returned.
     */
    private static boolean isTimerQueryResponse(byte[] result) {
        final boolean isTimer;
        try {
            isTimer = "81".equals(PrintUtils.hex(result).substring(0, 2));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return false;
        }

        return isTimer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        byte[] result = intent.getByteArrayExtra("resultByteArray");

        // Byte-pattern checks come before commandAction, so a reply beginning 0x60 0x02 is handled
        // as device status whatever command was sent. Replies of two bytes or fewer go straight to
        // the switch.
        if (result.length > 2) {
            if (result[0] == 0x60 && result[1] == 0x02) {
                onHandleDeviceStatusReply(intent);
                return;
            } else if (isTimerQueryResponse(result)) {
                onHandleTimerQueryResponse(result);
                return;
            } else if (result[0] == 0x70 && result[1] == 0x05) {
                onHandleCurrentModeStatus(intent);
                return;
            } else if (isEmojiDataNotReady(result)) {
                animationResultReceiver.onHandleDataNotReady();
                return;
            }
        }

        // A missing commandAction reads as 0, and values with no case are ignored. Off actions
        // notify resultReceiver without looking at the reply, while on actions check it first.
        switch (intent.getIntExtra("commandAction", 0)) {
            case CommandUtils.Action.LAMP_ON:
                onHandleLampActionResult(intent, true);
                break;
            case CommandUtils.Action.LAMP_OFF:
                onHandleLampActionResult(intent, false);
                break;
            case CommandUtils.Action.CLOCK_ON:
                onHandleAnimationActionResult(intent, CommandUtils.Action.CLOCK_ON);
                break;
            case CommandUtils.Action.CLOCK_OFF:
                resultReceiver.onHandleClockOff();
                break;
            case CommandUtils.Action.EMOJI_ON:
                onHandleEmojiActionResult(intent, CommandUtils.Action.EMOJI_ON);
                break;
            case CommandUtils.Action.EMOJI_OFF:
                resultReceiver.onHandleEmojiOff();
                break;
            case CommandUtils.Action.BINARY_DATA_SENDING:
                onHandleAnimationTransmittingResult(intent);
                break;
            case CommandUtils.Action.MUSIC_ON:
                onHandleAnimationActionResult(intent, CommandUtils.Action.MUSIC_ON);
                break;
            case CommandUtils.Action.MUSIC_OFF:
                resultReceiver.onHandleMusicOff();
                break;
            case CommandUtils.Action.MOOD_ON:
                onHandleAnimationActionResult(intent, CommandUtils.Action.MOOD_ON);
                break;
            case CommandUtils.Action.MOOD_OFF:
                resultReceiver.onHandleMoodOff();
                break;
            case CommandUtils.Action.RENAME_DEVICE:
                onHandleRenameDeviceResult(intent);
                break;
            case CommandUtils.Action.GET_DEVICE_STATUS:
                onHandleDeviceStatusReply(intent);
                break;
            case CommandUtils.Action.PREVIEW:
                onHandleAnimationActionResult(intent, CommandUtils.Action.PREVIEW);
                break;
            case CommandUtils.Action.GET_CURRENT_MODE:
                onHandleCurrentModeStatus(intent);
                break;
            // Any reply to smart config counts, because its bytes are not inspected.
            case CommandUtils.Action.SMART_CONFIG:
                if (smartConfigListener != null) {
                    smartConfigListener.onReceiveDeviceStatus();
                }
                break;
        }
    }

    private void onHandleTimerQueryResponse(byte[] result) {
        CommandUtils.printTimerResponse(result);
    }

    public void setSmartConfigListener(SmartConfigListener smartConfigListener) {
        this.smartConfigListener = smartConfigListener;
    }

    /**
     * Only a positive acknowledgement is reported. Any other reply is dropped silently, so no
     * failure callback ever reaches the UI.
     */
    private void onHandleLampActionResult(Intent intent, boolean isOn) {
        if (CommandUtils.isPositiveAck(intent)) {
            resultReceiver.onHandleLampActionResult(isOn);
        }
    }

    private void onHandleCurrentModeStatus(Intent data) {
        byte[] result = data.getByteArrayExtra("resultByteArray");

        // result[2] tells which mode the device is currently in
        if (result.length >= 14) {
            // Replies shorter than 14 bytes are dropped with no listener call. PAINT and EMOJI
            // share one handler, and a mode byte with no case still reaches onCurrentModeGot
            // below.
            switch (result[2]) {
                case CommandUtils.PAINT_BYTE:
                case CommandUtils.EMOJI_BYTE:
                    handleCurrentModeEmojiResponse(result);
                    break;
                case CommandUtils.LIGHT_BYTE:
                    handleCurrentModeLightResponse(result);
                    break;
                case CommandUtils.CLOCK_BYTE:
                    handleCurrentModeClockResponse(result);
                    break;
                case CommandUtils.MUSIC_BYTE:
                    handleCurrentModeMusicResponse(result);
                    break;
                case CommandUtils.MOOD_BYTE:
                    handleCurrentModeMoodResponse(result);
                    break;
            }
            // This runs only after the mode-specific restore call has returned.
            if (mDeviceCurrentModeListener != null) {
                mDeviceCurrentModeListener.onCurrentModeGot();
            }
        }
    }

    /**
     * Bytes 6 to 9 are read as one big-endian int, which is ByteBuffer's default order; for 00 00
     * 01 02 the result is 258. The 14-byte check in onHandleCurrentModeStatus keeps this range in
     * bounds.
     */
    private int getAnimationId(byte[] result) {
        return ByteBuffer.wrap(Arrays.copyOfRange(result, 6, 10)).getInt(0);
    }

    /**
     * The emoji, clock, mood and music handlers share one shape. Each takes the animation id from
     * bytes 6 to 9 and the intensity from byte 11, and uses both only when a mode listener is
     * registered.
     */
    private void handleCurrentModeEmojiResponse(byte[] result) {
        int animationId = getAnimationId(result);
        byte intensity = result[11];
        if (mDeviceCurrentModeListener != null) {
            mDeviceCurrentModeListener.restoreEmojiStateFromTittle(animationId);
            updateIntensity(intensity);
        }
    }

    private void handleCurrentModeClockResponse(byte[] result) {
        int animationId = getAnimationId(result);
        byte intensity = result[11];
        if (mDeviceCurrentModeListener != null) {
            mDeviceCurrentModeListener.restoreClockStateFromTittle(animationId);
            updateIntensity(intensity);
        }
    }

    private void handleCurrentModeMoodResponse(byte[] result) {
        int animationId = getAnimationId(result);
        byte intensity = result[11];
        if (mDeviceCurrentModeListener != null) {
            mDeviceCurrentModeListener.restoreMoodStateFromTittle(animationId);
            updateIntensity(intensity);
        }
    }

    private void handleCurrentModeMusicResponse(byte[] result) {
        int animationId = getAnimationId(result);
        byte intensity = result[11];
        if (mDeviceCurrentModeListener != null) {
            mDeviceCurrentModeListener.restoreMusicStateFromTittle(animationId);
            updateIntensity(intensity);
        }
    }

    /**
     * In light mode, intensity sits in byte 3 and colour in bytes 4 to 6. An intensity of 0
     * reports the lamp off and touches no preferences; any other value reports it on and records
     * the colour.
     */
    private void handleCurrentModeLightResponse(byte[] result) {
        byte intensity = result[3];
        if (intensity == 0) {
            resultReceiver.onHandleLampActionResult(false);
        } else {
            updateIntensity(result[3]);
            resultReceiver.onHandleLampActionResult(true);
            // Each channel is masked to 0..255 before formatting, so a negative byte such as 0xff
            // is not sign-extended. The three strings are then joined in red, green, blue order.
            String r = FormatUtils.getHexString(result[4] & 0xff);
            String g = FormatUtils.getHexString(result[5] & 0xff);
            String b = FormatUtils.getHexString(result[6] & 0xff);
            String color = r + g + b;
            ColorPrefs colorPrefs = ColorPrefs.getInstance();
            // The colour is added to recents only when ColorPrefs does not already hold it, which
            // keeps duplicates out.
            if (!colorPrefs.isExist(color)) {
                colorPrefs.addRecentColor(color);
            }
        }
    }

    private void updateIntensity(byte intensity) {
        // Bytes 0xff (read as -1) and 0 are not stored. Any other value is masked to 0..255, so
        // byte 0x80, read as -128, is saved as 128. In light mode a byte of 0xff still reports the
        // lamp on but leaves last_intensity unchanged.
        if (intensity == -1 || intensity == 0) {
            // ignored
        } else {
            Prefs prefs = Prefs.getInstance();
            prefs.putValue("last_intensity", intensity & 0xff);
        }
    }

    private void onHandleDeviceStatusReply(Intent intent) {
        byte[] result = intent.getByteArrayExtra("resultByteArray");
        // Bytes 1 and 2 are sign-extended into ints, so a byte above 0x7f gives a negative version
        // number.
        int versionHigh = result[1];
        int versionLow = result[2];
        int index = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String resultInHex = "";
        for (byte d : result) {
            resultInHex += String.format("%02x ", d);
        }
        Log.d("rush", "onHandleDeviceStatusReply: " + resultInHex);
        // The name starts at offset 6 and ends at the first zero byte. For 60 01 03 x x x 41 42 00
        // this loop finds index 8, two name bytes are copied, and the versions are 1 and 3.
        for (int i = 6; i < result.length; i++) {
            String hex = String.format("%02x", result[i]);
            if (hex.equals("00")) {
                index = i;
                break;
            }
        }
        // At this point index is either 0, meaning no terminator was found and no callback fires,
        // or at least 6. The bytes become a String in the platform default charset.
        if (index > 5) {
            byteArrayOutputStream.write(result, 6, index - 6);
            String name = new String(byteArrayOutputStream.toByteArray());
            Log.d("rush", "deviceStatusReceiver: " + (deviceStatusReceiver == null));
            if (deviceStatusReceiver != null) {
                deviceStatusReceiver.onDeviceReplyStatus(name, versionHigh, versionLow);
            }
        }
    }

    /**
     * Nothing happens without a rename receiver. When one is set, any reply that is not a positive
     * acknowledgement counts as failure.
     */
    private void onHandleRenameDeviceResult(Intent intent) {
        if (renameDeviceResultReceiver != null) {
            byte[] result = intent.getByteArrayExtra("resultByteArray");
            if (CommandUtils.isPositiveAck(result)) {
                renameDeviceResultReceiver.onRenameDeviceSuccess();
            } else {
                renameDeviceResultReceiver.onRenameDeviceFailed();
            }
        }
    }

    /**
     * Replies longer than 4 bytes carry the last received packet index in their first two bytes
     * and a command code in byte 2. An index of 0 together with a first-package NACK or a
     * retransmit request is reported as -1 instead. Short replies map to plain success or to a
     * retransmit request, and any other reply is dropped.
     */
    private void onHandleAnimationTransmittingResult(Intent data) {
        byte[] result = data.getByteArrayExtra("resultByteArray");

        if (result.length > 4) {
            int lastSuccessIndex = CommandUtils.getIntegerFromBytes(Arrays.copyOf(result, 2));
            byte commandCode = result[2];
            if (lastSuccessIndex == 0 && CommandUtils.isAnimationFirstPackageNack(result)) {
                //retransmit
                animationResultReceiver.onHandlePacketTransmitted(-1, commandCode);
            } else if (lastSuccessIndex == 0 && CommandUtils.isRetransmitNeeded(result)) {
                //retransmit
                animationResultReceiver.onHandlePacketTransmitted(-1, commandCode);
            } else {
                animationResultReceiver.onHandlePacketTransmitted(lastSuccessIndex, commandCode);
            }
        } else if (CommandUtils.isPositiveAck(result)) {
            animationResultReceiver.onHandlePacketTransmitted();
        } else if (CommandUtils.isRetransmitNeeded(result)) {
            //retransmit
            animationResultReceiver.onHandleRetransmit();
        }

    }

    /**
     * Emoji on succeeds on a data-ready reply rather than a plain acknowledgement. A not-ready
     * reply goes to onHandleDataNotReady, and other replies are ignored.
     */
    private void onHandleEmojiActionResult(Intent data, int emojiCommandCode) {
        byte[] result = data.getByteArrayExtra("resultByteArray");

        if (CommandUtils.isAnimationDataIsReady(result)) {
            animationResultReceiver.onHandleAnimationOn();
            onHandleAnimationOn(emojiCommandCode);
        } else if (CommandUtils.isDataNotReady(result)) {
            animationResultReceiver.onHandleDataNotReady();
        }
    }

    /**
     * The animation receiver is told first, and then the matching ResultReceiver callback runs
     * through onHandleAnimationOn.
     */
    private void onHandleAnimationActionResult(Intent data, int animationCommandCode) {
        byte[] result = data.getByteArrayExtra("resultByteArray");

        if (CommandUtils.isPositiveAck(result)) {
            animationResultReceiver.onHandleAnimationOn();
            onHandleAnimationOn(animationCommandCode);
        } else if (CommandUtils.isDataNotReady(result)) {
            animationResultReceiver.onHandleDataNotReady();
        }
    }

    /**
     * PREVIEW matches no branch, so a successful preview reaches only the animation receiver.
     */
    private void onHandleAnimationOn(int command) {
        Log.d(TAG, "onHandleAnimationOn: " + command);
        if (command == CommandUtils.Action.EMOJI_ON) {
            //ui shows the emoji expression
            resultReceiver.onHandleEmojiOn();
        } else if (command == CommandUtils.Action.MOOD_ON) {
            //ui shows the mood light
            resultReceiver.onHandleMoodOn();
        } else if (command == CommandUtils.Action.MUSIC_ON) {
            //ui shows the music animation
            resultReceiver.onHandleMusicOn();
        } else if (command == CommandUtils.Action.CLOCK_ON) {
            //ui shows the clock
            resultReceiver.onHandleClockOn();
        }
    }

    public void setDeviceStatusReceiver(DeviceStatusReceiver deviceStatusReceiver) {
        this.deviceStatusReceiver = deviceStatusReceiver;
    }

    public void setDeviceCurrentModeListener(DeviceCurrentModeListener deviceCurrentModeListener) {
        mDeviceCurrentModeListener = deviceCurrentModeListener;
    }

    /**
     * Lamp results arrive both from action acknowledgements and from current-mode light replies.
     */
    public interface ResultReceiver {
        void onHandleLampActionResult(boolean isOn);

        void onHandleMusicOn();

        void onHandleMoodOn();

        void onHandleEmojiOn();

        void onHandleClockOn();

        void onHandleEmojiOff();

        void onHandleMoodOff();

        void onHandleMusicOff();

        void onHandleClockOff();
    }

    /**
     * onHandlePacketTransmitted(int, byte) receives -1 as the index when the first package has to
     * be retransmitted.
     */
    public interface AnimationResultReceiver {
        void onHandlePacketTransmitted(int lastSuccessIndex, byte commandCode);

        void onHandlePacketTransmitted();

        void onHandleRetransmit();

        void onHandleAnimationOn();

        /**
         * 20 01 01
         */
        void onHandleDataNotReady();
    }

    /**
     * name is read from offset 6 of a status reply, up to its first zero byte.
     */
    public interface DeviceStatusReceiver {
        void onDeviceReplyStatus(String name, int versionHigh, int versionLow);
    }

    public interface RenameDeviceResultReceiver {
        void onRenameDeviceSuccess();

        void onRenameDeviceFailed();
    }

    public interface SmartConfigListener {
        void onReceiveDeviceStatus();
    }

    /**
     * For each accepted current-mode reply, at most one restore method runs and onCurrentModeGot
     * follows it. Light mode calls no restore method.
     */
    public interface DeviceCurrentModeListener {

        void onCurrentModeGot();

        void restoreEmojiStateFromTittle(int animationId);

        void restoreClockStateFromTittle(int animationId);

        void restoreMoodStateFromTittle(int animationId);

        void restoreMusicStateFromTittle(int animationId);
    }
}
