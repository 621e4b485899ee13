/*
 * Builds the byte packets the app sends to the lamp and reads the lamp's replies. Every onCreate
 * method returns a fresh array of fixed layout that starts with a command byte and ends with 0x0D
 * 0x0A; bytes that are never written stay zero. Multi-byte numbers go through
 * getByteArrayFromInteger, so they are big-endian. The clock and schedule packets read the current
 * local time through Calendar.getInstance, and the weather packets read the Prefs singleton. The
 * class holds no state of its own, so calls may come in any order.
 */
package com.taltazo.tittle.support.utils;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;
import com.taltazo.tittle.android.device.setup.standard.StandardConfigConnection;
import com.taltazo.tittle.android.main.weather.Weather;
import com.taltazo.tittle.android.timer.model.TimerAction;
import com.taltazo.tittle.android.timer.model.TimerAnimationAction;
import com.taltazo.tittle.android.timer.model.TimerLampAction;
import com.taltazo.tittle.android.timer.model.TimerWeatherAction;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

public class CommandUtils {

    public static final byte LIGHT_BYTE = 0x10;

    public static final byte CLOCK_BYTE = 0x30;

    public static final byte EMOJI_BYTE = 0x20;

    public static final byte MUSIC_BYTE = 0x40;

    public static final byte MOOD_BYTE = 0x50;

    public static final byte PAINT_BYTE = (byte) 0x90;

    public static final int DEFAULT_SENSITIVITY = 50;

    public static final int DEFAULT_PORT = 9999;

    public static final String LIGHT_OFF_COLOR = "FFFFFF";

    public static final int SMART_CONFIG_PORT = 10006;

    private static final String AP_ADDRESS = "192.168.1.1";

    /**
     * The lamp's fixed address on its own access point. The system property tittle.lamp.address
     * points it elsewhere, e.g. at this machine.
     */
    public static String apAddress() {
        return System.getProperty("tittle.lamp.address", AP_ADDRESS);
    }

    /**
     * Compared at index 3 or 1 by isPositiveAck; RETRANSMIT_CODE has the same value but is read at
     * index 4 or 2, so one zero byte does not answer both checks.
     */
    private static final byte SUCCESS_CODE = 0x00;

    private static final byte DATA_NOT_READY_CODE = 0x01;

    private static final byte RETRANSMIT_CODE = 0x00;

    private static final String TAG = CommandUtils.class.getSimpleName();

    /**
     * Years travel as one byte counted from this base, which keeps the value within a byte for
     * years from this base up to 127 years past it.
     */
    private static final int TIMER_YEAR_OFFSET = 2000;

    /**
     * Tells the longer lamp reply apart from the short stub reply by length alone. The stub from
     * onCreateStubPositiveAck is {0,0,0x0D,0x0A}: its length is 4, so index 1 is read, it holds 0
     * and the result is true. A reply of five or more bytes is read at index 3.
     */
    public static boolean isPositiveAck(byte[] result)
    {
        boolean isLampPacket = result.length > 4;
        int resultCodeIndex = isLampPacket ? 3 : 1;
        return result[resultCodeIndex] == SUCCESS_CODE;
    }

    /**
     * Expects the reply under the extra "resultByteArray"; the byte overload indexes it directly,
     * so the extra must be present.
     */
    public static boolean isPositiveAck(Intent receivedIntent)
    {
        byte[] result = receivedIntent.getByteArrayExtra("resultByteArray");
        return isPositiveAck(result);
    }

    /**
     * Uses a longer cut than isPositiveAck: six or more bytes read index 4, shorter ones read
     * index 2, so a 6-byte reply is read at 4 and a 5-byte reply at 2.
     */
    public static boolean isDataNotReady(byte[] result)
    {
        boolean isLampPacket = result.length > 5;
        int resultCodeIndex = isLampPacket ? 4 : 2;
        return result[resultCodeIndex] == DATA_NOT_READY_CODE;
    }

    public static boolean isRetransmitNeeded(byte[] result)
    {
        boolean isLampPacket = result.length > 5;
        int resultCodeIndex = isLampPacket ? 4 : 2;
        return result[resultCodeIndex] == RETRANSMIT_CODE;
    }

    /**
     * The page value is cast to one byte, so pages above 255 wrap, e.g. 256 is sent as 0.
     */
    public static byte[] onCreateQueryTimersPacket(int page)
    {
        byte[] durgaBytes = {(byte) 0x81, 0x00, (byte) page, 0x0D, 0x0A};
        return durgaBytes;
    }

    /**
     * Expects six hex digits without a leading '#'; Color.parseColor throws
     * IllegalArgumentException on text it cannot parse. For "FF8000" the channels are 255, 128 and
     * 0, and 255 casts to byte -1, which goes out as 0xFF.
     */
    public static byte[] onCreateLightOnPacket(String color, int intensity) {
        int colorInt = Color.parseColor("#" + color);
        int redColor = Color.red(colorInt);
        int greenColor = Color.green(colorInt);
        int blueColor = Color.blue(colorInt);
        byte[] durgaBytes = {LIGHT_BYTE, (byte) redColor, (byte) greenColor, (byte) blueColor,
                (byte) intensity, 0x0D, 0x0A};
        return durgaBytes;
    }

    public static byte[] onCreateStubPositiveAck() {
        Log.d(TAG, "onCreateStubPositiveAck");
        byte[] durgaBytes = {0x00, 0x00, 0x0D, 0x0A};
        return durgaBytes;
    }

    private static final int YEAR_OFFSET = 2000;

    /**
     * Layout: 0x34, hour, minute and second at bytes 1-3, the animation id at bytes 4-7, then
     * time, version, year since YEAR_OFFSET, month and day. Bytes 13-17 stay zero.
     */
    public static byte[] onCreateClockOnPacket(int time, EmojiAnimation animation) {
        Log.d("rush", "onCreateClockOnPacket");
        Calendar now = Calendar.getInstance();
        byte[] durgaBytes = new byte[20];

        durgaBytes[0] = 0x34;

        durgaBytes[1] = (byte) now.get(Calendar.HOUR_OF_DAY);
        durgaBytes[2] = (byte) now.get(Calendar.MINUTE);
        durgaBytes[3] = (byte) now.get(Calendar.SECOND);

        byte[] animationId = getByteArrayFromInteger(4, animation.getId());

        System.arraycopy(animationId, 0, durgaBytes, 4, animationId.length);

        durgaBytes[8] = (byte) time;
        durgaBytes[9] = (byte) animation.getVersion();

        durgaBytes[10] = (byte) (now.get(Calendar.YEAR) - YEAR_OFFSET);
        // Calendar months count from 0, so the +1 sends January as 1.
        durgaBytes[11] = (byte) (now.get(Calendar.MONTH) + 1);
        durgaBytes[12] = (byte) now.get(Calendar.DAY_OF_MONTH);

        durgaBytes[18] = 0x0D;
        durgaBytes[19] = 0x0A;
        return durgaBytes;
    }

    /**
     * Option 0 selects EMOJI_BYTE and option 1 selects MOOD_BYTE; any other option leaves byte 0
     * as zero.
     */
    public static byte[] onCreateAnimationOnPacket(int option, EmojiAnimation animation, int intensity) {
        Log.d("rush", "onCreateAnimationOnPacket");
        byte[] durgaBytes = new byte[18];

        if (option == 0) {
            durgaBytes[0] = EMOJI_BYTE;
        } else if (option == 1) {
            durgaBytes[0] = MOOD_BYTE;
        }

        // The frame count gets two bytes, so a count of 300 goes out as 0x01 0x2C, and counts
        // above 65535 lose their high bits.
        byte[] count = getByteArrayFromInteger(2, animation.getFrames().size());
        System.arraycopy(count, 0, durgaBytes, 1, count.length);

        // Cast to one byte, so an interval of 300 goes out as 44.
        durgaBytes[3] = (byte) animation.getTimeInterval(); // speed

        byte[] animationId = getByteArrayFromInteger(4, animation.getId());
        System.arraycopy(animationId, 0, durgaBytes, 4, animationId.length);

        durgaBytes[8] = (byte) animation.getVersion();
        durgaBytes[9] = (byte) intensity;

        // Bytes 10-15 stay zero.
        durgaBytes[16] = 0x0D;
        durgaBytes[17] = 0x0A;
        return durgaBytes;
    }

    /**
     * Unlike the animation packet, the id begins at byte 1 here. Bytes 8-12 stay zero.
     */
    public static byte[] onCreateMusicVisualizerPacket(int color, int sensitivity,
                                                       EmojiAnimation animation)
    {
        Log.d("rush", "onCreateMusicVisualizerPacket");
        byte[] durgaBytes = new byte[15];
        durgaBytes[0] = 0x41;

        byte[] animationId = getByteArrayFromInteger(4, animation.getId());
        System.arraycopy(animationId, 0, durgaBytes, 1, animationId.length);
        durgaBytes[5] = (byte) color;
        durgaBytes[6] = (byte) sensitivity;

        durgaBytes[7] = (byte) animation.getVersion();

        durgaBytes[13] = 0x0D;
        durgaBytes[14] = 0x0A;

        return durgaBytes;
    }

    public static byte[] onCreateGetDeviceStatus()
    {
        Log.d("rush", "onCreateGetDeviceStatus");
        byte[] durgaBytes = new byte[5];
        durgaBytes[0] = 0x60;
        durgaBytes[1] = 0x01;
        durgaBytes[2] = 0x00;
        durgaBytes[3] = 0x0D;
        durgaBytes[4] = 0x0A;
        return durgaBytes;
    }

    /**
     * The array is four bytes: two command bytes, then CR LF.
     */
    public static byte[] onCreateGetCurrentMode()
    {
        byte[] durgaBytes = new byte[1 + 1 + 2];

        durgaBytes[0] = 0x70;
        durgaBytes[1] = 0x05;

        durgaBytes[durgaBytes.length - 2] = 0x0D;
        durgaBytes[durgaBytes.length - 1] = 0x0A;

        return durgaBytes;
    }

    /**
     * Layout: 0x70 0x02, the name bytes in the default charset, a zero terminator and CR LF. A
     * three-byte name such as "abc" gives a nine-byte packet with the terminator at index 6.
     */
    public static byte[] onCreateSetDeviceNamePacket(String name)
    {
        byte[] nameBytes = name.getBytes(); // todo check ASCII format

        byte[] durgaBytes = new byte[1 + 1 + nameBytes.length + 1 + 1 + 2];

        durgaBytes[0] = 0x70;
        durgaBytes[1] = 0x02;

        System.arraycopy(nameBytes, 0, durgaBytes, 2, nameBytes.length);

        durgaBytes[durgaBytes.length - 3] = 0x00;

        durgaBytes[durgaBytes.length - 2] = 0x0D;
        durgaBytes[durgaBytes.length - 1] = 0x0A;

        return durgaBytes;
    }

    /**
     * A value wider than dstByte bytes keeps only its low bytes, e.g. (2, 0x12345) gives {0x23,
     * 0x45}, and (4, 0x01020304) gives {01, 02, 03, 04}.
     */
    public static byte[] getByteArrayFromInteger(int dstByte, int value) {
        byte[] destination = new byte[dstByte];
        // big-endian: least significant byte goes last
        for (int i = 0; i < dstByte; i++) {
            destination[dstByte - 1 - i] = (byte) (value >>> (i * 8));

        }

        return destination;
    }

    /**
     * Reads only the first two bytes as a signed big-endian short, so {0x01, 0x2C} gives 300 and
     * {0xFF, 0xFF} gives -1. Fewer than two bytes throws BufferUnderflowException.
     */
    public static int getIntegerFromBytes(byte[] bytes)
    {
        return ByteBuffer.wrap(bytes).getShort();
    }

    /**
     * Adds the bytes as unsigned values and keeps the low eight bits, e.g. {0xFF, 0x02} sums to
     * 257 and returns 0x01. An empty array returns 0.
     */
    public static byte getBytesChecksum(byte[] bytes)
    {
        int check = 0;

        for (byte oneByte : bytes)
        {
            check += oneByte & 0xFF;
        }

        return (byte) (check & 0xFF);
    }

    /**
     * Timer packet of 30 bytes. It shares its first 18 bytes with the other schedule packets:
     * 0x80, the timer id, the current time with year, start month, day, hour and minute, then the
     * enabled flag, action and weekday byte. The lamp fields follow, bytes 26-27 stay zero and CR
     * LF close the packet.
     */
    public static byte[] onCreateScheduleLampOnPacket(TimerLampAction timerLampAction)
    {
        byte[] result = new byte[30];
        Calendar now = Calendar.getInstance();

        // -128 is 0x80 as a signed byte.
        result[0] = -128;

        byte[] idBytes = CommandUtils.getByteArrayFromInteger(4, timerLampAction.getId());
        System.arraycopy(idBytes, 0, result, 1, idBytes.length);

        result[5] = (byte) (now.get(Calendar.YEAR) - TIMER_YEAR_OFFSET);
        result[6] = (byte) (now.get(Calendar.MONTH) + 1);
        result[7] = (byte) now.get(Calendar.DAY_OF_MONTH);
        result[8] = (byte) now.get(Calendar.HOUR_OF_DAY);
        result[9] = (byte) now.get(Calendar.MINUTE);
        result[10] = (byte) now.get(Calendar.SECOND);

        Calendar startDate = Calendar.getInstance();
        // The start is sent without its year, so only month through minute are taken from it.
        startDate.setTime(timerLampAction.getStartDate());

        result[11] = (byte) (startDate.get(Calendar.MONTH) + 1);
        result[12] = (byte) startDate.get(Calendar.DAY_OF_MONTH);
        result[13] = (byte) startDate.get(Calendar.HOUR_OF_DAY);
        result[14] = (byte) startDate.get(Calendar.MINUTE);

        result[15] = (byte) (timerLampAction.isEnabled() ? 1 : 0);
        result[16] = (byte) timerLampAction.getAction();
        // Only the first byte of the weekday array is sent.
        result[17] = timerLampAction.getWeekDayByte()[0];

        String colorString = timerLampAction.getColor();

        int colorInt = Color.parseColor("#" + colorString);
        int redColor = Color.red(colorInt);
        int greenColor = Color.green(colorInt);
        int blueColor = Color.blue(colorInt);

        result[18] = (byte) redColor;
        result[19] = (byte) greenColor;
        result[20] = (byte) blueColor;

        result[21] = (byte) timerLampAction.getIntensity();

        // For a whole-day timer the end is built from the start date rather than getEndDate.
        Calendar endDate = getEndDateCalendar(timerLampAction);

        result[22] = (byte) (endDate.get(Calendar.MONTH) + 1);
        result[23] = (byte) endDate.get(Calendar.DAY_OF_MONTH);
        result[24] = (byte) endDate.get(Calendar.HOUR_OF_DAY);
        result[25] = (byte) endDate.get(Calendar.MINUTE);

        result[result.length - 2] = 0x0D;
        result[result.length - 1] = 0x0A;

        return result;
    }

    public static int byteArrayToInt(byte[] arr)
    {
        // Reads the first four bytes big-endian, the ByteBuffer default. Fewer than four bytes
        // throws BufferUnderflowException.
        return ByteBuffer.wrap(arr).getInt();
    }

    /**
     * Logs only; it recognises 15-byte and 29-byte timer replies by length and dumps any other
     * reply as hex.
     */
    public static void printTimerResponse(byte[] result)
    {
        if (result.length == 15)
        {
            int id = byteArrayToInt(Arrays.copyOfRange(result, 3, 7));
            // Bytes are read signed, so any field above 127 logs as a negative number.
            int startMonth = result[7];
            int startDay = result[8];
            int startHour = result[9];
            int startMinute = result[10];
            int action = result[11];

            Log.d(TAG, "TIMER RESPONSE: " + String.format("Id: %d\tRANGE: %02d-%02dT%02d:%02d\tTYPE: %d",
                    id, startMonth, startDay, startHour, startMinute, action));
        }
        else if (result.length == 29)
        {
            int id = byteArrayToInt(Arrays.copyOfRange(result, 3, 7));
            int startMonth = result[7];
            int startDay = result[8];
            int startHour = result[9];
            int startMinute = result[10];
            int action = result[11];
            int type = result[12];
            int repeat = result[13];
            int intensity = result[14];
            String color = result[15] + ", " + result[16] + ", " + result[17];
            int endMonth = result[19];
            int endDay = result[20];
            int endHour = result[21];
            int endMinute = result[22];

            Log.d(TAG, "TIMER RESPONSE: " +
                    String.format("Id: %d\tRANGE: %02d-%02dT%02d:%02d to %02d-%02dT%02d:%02d\tENABLED: %d\tTYPE: %d" +
                                    "\tREPEAT: %d\tINTENSITY: %d\tCOLOR: %s",
                    id, startMonth, startDay, startHour, startMinute, endMonth, endDay, endHour, endMinute,
                    action, type, repeat, intensity, color));
        }
        else
        {
            Log.d(TAG, "TIMER RESPONSE: (Unknown)\t" + PrintUtils.hex(result));
        }
    }

    /**
     * For a whole-day timer the end is 23:59 of the start's day. Only month, day, hour and minute
     * of the result are sent.
     */
    private static Calendar getEndDateCalendar(TimerAction timerAction)
    {
        Calendar endDate = Calendar.getInstance();

        if (timerAction.isWholeDay())
        {
            endDate.setTime(timerAction.getStartDate());
            endDate.set(Calendar.HOUR_OF_DAY, 23);
            endDate.set(Calendar.MINUTE, 59);
        }
        else
        {
            endDate.setTime(timerAction.getEndDate());
        }

        return endDate;
    }

    /**
     * 1+4+6+4+2+1+1+1+2 is 22 bytes. Only indices 0-17 and the final CR LF are written, so bytes
     * 18-19 stay zero. The time comes from the caller's Calendar, not from the timer's start date.
     */
    public static byte[] onCreateScheduleSwitchOffPacket(Calendar date, TimerAction timerAction)
    {
        byte[] result = new byte[1 + 4 + 6 + 4 + 2 + 1 + 1 + 1 + 2];
        Calendar now = Calendar.getInstance();

        result[0] = -128;

        byte[] idBytes = CommandUtils.getByteArrayFromInteger(4, timerAction.getId());
        System.arraycopy(idBytes, 0, result, 1, idBytes.length);

        result[5] = (byte) (now.get(Calendar.YEAR) - TIMER_YEAR_OFFSET);
        result[6] = (byte) (now.get(Calendar.MONTH) + 1);
        result[7] = (byte) now.get(Calendar.DAY_OF_MONTH);
        result[8] = (byte) now.get(Calendar.HOUR_OF_DAY);
        result[9] = (byte) now.get(Calendar.MINUTE);
        result[10] = (byte) now.get(Calendar.SECOND);

        result[11] = (byte) (date.get(Calendar.MONTH) + 1);
        result[12] = (byte) date.get(Calendar.DAY_OF_MONTH);
        result[13] = (byte) date.get(Calendar.HOUR_OF_DAY);
        result[14] = (byte) date.get(Calendar.MINUTE);

        result[15] = (byte) (timerAction.isEnabled() ? 1 : 0);
        result[16] = (byte) timerAction.getAction();
        result[17] = timerAction.getWeekDayByte()[0];

        result[result.length - 2] = 0x0D;
        result[result.length - 1] = 0x0A;

        return result;
    }

    /**
     * 38 bytes: the shared 18-byte timer header, then frame count at 18-19, interval at 20,
     * animation id at 21-24, version, intensity and the end at 27-30. Bytes 31-35 stay zero.
     */
    public static byte[] onCreateScheduleAnimationOnPacket(TimerAnimationAction timerAction)
    {
        byte[] result = new byte[38];
        Calendar now = Calendar.getInstance();

        result[0] = -128;

        byte[] idBytes = CommandUtils.getByteArrayFromInteger(4, timerAction.getId());
        System.arraycopy(idBytes, 0, result, 1, idBytes.length);

        result[5] = (byte) (now.get(Calendar.YEAR) - TIMER_YEAR_OFFSET);
        result[6] = (byte) (now.get(Calendar.MONTH) + 1);
        result[7] = (byte) now.get(Calendar.DAY_OF_MONTH);
        result[8] = (byte) now.get(Calendar.HOUR_OF_DAY);
        result[9] = (byte) now.get(Calendar.MINUTE);
        result[10] = (byte) now.get(Calendar.SECOND);

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(timerAction.getStartDate());

        result[11] = (byte) (startDate.get(Calendar.MONTH) + 1);
        result[12] = (byte) startDate.get(Calendar.DAY_OF_MONTH);
        result[13] = (byte) startDate.get(Calendar.HOUR_OF_DAY);
        result[14] = (byte) startDate.get(Calendar.MINUTE);

        result[15] = (byte) (timerAction.isEnabled() ? 1 : 0);
        result[16] = (byte) timerAction.getAction();
        result[17] = timerAction.getWeekDayByte()[0];

        byte[] frameCount = getByteArrayFromInteger(2, timerAction.getAnimation().getFrames().size());
        System.arraycopy(frameCount, 0, result, 18, frameCount.length);

        result[20] = (byte) timerAction.getAnimation().getTimeInterval();

        byte[] animationIdBytes = CommandUtils.getByteArrayFromInteger(4, timerAction.getAnimation().getId());
        System.arraycopy(animationIdBytes, 0, result, 21, animationIdBytes.length);

        result[25] = (byte) timerAction.getAnimation().getVersion();
        result[26] = (byte) timerAction.getIntensity();

        // The end byte offsets here are five bytes later than in the lamp packet, because the
        // animation fields are longer than the color fields.
        Calendar endDate = getEndDateCalendar(timerAction);

        result[27] = (byte) (endDate.get(Calendar.MONTH) + 1);
        result[28] = (byte) endDate.get(Calendar.DAY_OF_MONTH);
        result[29] = (byte) endDate.get(Calendar.HOUR_OF_DAY);
        result[30] = (byte) endDate.get(Calendar.MINUTE);

        result[result.length - 2] = 0x0D;
        result[result.length - 1] = 0x0A;

        return result;
    }

    /**
     * Sends the version pair the caller already holds, each half cast to one byte.
     */
    public static byte[] onCreateOTACheckPacket(FirmwareVersionResponse firmwareVersion) {
        Log.d("rush", "onCreateOTACheckPacket");
        byte[] packet = new byte[5];
        packet[0] = 0x61;
        packet[1] = (byte) firmwareVersion.getVersionHigh();
        packet[2] = (byte) firmwareVersion.getVersionLow();
        packet[3] = 0x0D;
        packet[4] = 0x0A;
        return packet;
    }

    /**
     * Same layout as onCreateAnimationOnPacket plus byte 10, except that the interval is divided
     * by 8 with integer division, so 100 goes out as 12.
     */
    public static byte[] onCreatePaintOnPacket(EmojiAnimation animation, int intensity)
    {
        byte[] durgaBytes = new byte[18];
        durgaBytes[0] = PAINT_BYTE;

        byte[] count = getByteArrayFromInteger(2, animation.getFrames().size());
        System.arraycopy(count, 0, durgaBytes, 1, count.length);
        durgaBytes[3] = (byte) (animation.getTimeInterval() / 8); // speed

        byte[] id = getByteArrayFromInteger(4, animation.getId());
        System.arraycopy(id, 0, durgaBytes, 4, id.length);
        durgaBytes[8] = (byte) animation.getVersion();
        durgaBytes[9] = (byte) intensity;
        durgaBytes[10] = (byte) animation.getSfOpt();

        durgaBytes[16] = 0x0D;
        durgaBytes[17] = 0x0A;
        return durgaBytes;
    }

    /**
     * The reply carries the name from byte 2 up to the first zero byte, then six MAC bytes and
     * four IP bytes. For {a, b, 'A', 'B', 0, six MAC bytes, four IP bytes} the zero is at 4,
     * afterMac becomes 5, the name is bytes 2-3 "AB", the MAC is 5-10 and the IP is 11-14.
     */
    public static Device getDeviceInfo(byte[] response) {
        String name;
        String macAdress;
        String ip;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int afterMac = 0;

        for (int i = 0; i < response.length; i++) {
            // Formatting as two hex digits and comparing to "00" matches exactly a zero byte.
            if (String.format("%02x", response[i]).equals("00")) {
                afterMac = i;
                break;
            }
        }

        afterMac++;
        // afterMac - 3 is the zero's index minus 2, which is the name's length. With no zero byte
        // afterMac becomes 1, the length is negative and write throws IndexOutOfBoundsException.
        baos.write(response, 2, afterMac - 3);

        name = new String(baos.toByteArray());

        baos.reset();
        baos.write(response, afterMac, 6);

        macAdress = getAddress(baos.toByteArray());


        baos.reset();

        baos.write(response, afterMac + 6, 4);

        ip = getAddress(baos.toByteArray());

        return new Device(name, ip, macAdress, 1);
    }

    /**
     * Joins the bytes as unsigned decimals separated by dots, so {0x0A, 0xFF} gives "10.255". An
     * empty array makes substring throw, because the end index becomes -1.
     */
    public static String getAddress(byte[] b) {
        String address = "";
        for (byte aB : b) {
            address += String.valueOf(aB & 0xFF) + ".";
        }

        return address.substring(0, address.length() - 1);

    }

    /**
     * Layout: 0x70 0x07, the SSID, a zero, the password, a zero, four address bytes and CR LF. The
     * zeros are not written; they are left over from array creation. With SSID "ab" and password
     * "cd" the packet is 14 bytes: SSID at 2-3, zero at 4, password at 5-6, zero at 7, address at
     * 8-11.
     */
    public static byte[] onCreateStandardConfigPacket(StandardConfigConnection connection) {
        Log.d(TAG, "onCreateStandardConfigPacket");
        byte[] ssidBytes = connection.getScanResult().SSID.getBytes();
        byte[] passwordBytes = connection.getPassword().getBytes();

        byte[] durgaBytes = new byte[1 + 1 + ssidBytes.length + 1 + passwordBytes.length + 1 + 4 + 2];
        durgaBytes[0] = 0x70;
        durgaBytes[1] = 0x07;

        int lastIndex = 2;

        System.arraycopy(ssidBytes, 0, durgaBytes, lastIndex, ssidBytes.length);
        // The extra +1 skips the terminator slot.
        lastIndex += ssidBytes.length + 1;

        System.arraycopy(passwordBytes, 0, durgaBytes, lastIndex, passwordBytes.length);
        lastIndex += passwordBytes.length + 1;

        // Exactly four bytes are copied, so the address needs at least four bytes.
        byte[] ipAddrArr = connection.getIpAddr().getAddress();

        durgaBytes[lastIndex++] = ipAddrArr[0];
        durgaBytes[lastIndex++] = ipAddrArr[1];
        durgaBytes[lastIndex++] = ipAddrArr[2];
        durgaBytes[lastIndex++] = ipAddrArr[3];

        durgaBytes[durgaBytes.length - 2] = 0x0D;
        durgaBytes[durgaBytes.length - 1] = 0x0A;
        return durgaBytes;
    }

    public static byte[] onCreateStandardConfigStopPacket() {
        Log.d(TAG, "onCreateStandardConfigStopPacket");
        byte[] durgaBytes = new byte[4];
        durgaBytes[0] = 0x70;
        durgaBytes[1] = 0x09;
        durgaBytes[2] = 0x0D;
        durgaBytes[3] = 0x0A;
        return durgaBytes;
    }

    /**
     * 17 bytes: 0xB0, city id at 1-4, icon at 5-6, temperature and humidity at 7-8, then intensity
     * and temperature unit taken from Prefs. Bytes 11-14 stay zero.
     */
    public static byte[] onCreateWeatherPacket(Weather weather)
    {
        Log.d(TAG, "onCreateWeatherPacket");

        byte[] durgaBytes = new byte[17];
        durgaBytes[0] = (byte) 0xB0;

        byte[] idBytes = CommandUtils.getByteArrayFromInteger(4, weather.getCity_id());
        System.arraycopy(idBytes, 0, durgaBytes, 1, idBytes.length);

        byte[] weatherIdbytes = CommandUtils.getByteArrayFromInteger(2, weather.getWeather_icon());
        System.arraycopy(weatherIdbytes, 0, durgaBytes, 5, weatherIdbytes.length);

        // A negative temperature goes out in two's complement, so -5 goes out as 0xFB; values
        // outside -128..127 wrap.
        durgaBytes[7] = (byte) weather.getTemp();
        durgaBytes[8] = (byte) weather.getHumidity();

        Prefs prefs = Prefs.getInstance();
        durgaBytes[9] = (byte) prefs.getLastIntensity();
        durgaBytes[10] = (byte) prefs.getTemperatureUnit();

        durgaBytes[15] = 0x0D;
        durgaBytes[16] = 0x0A;

        return durgaBytes;
    }

    /**
     * 33 bytes: the shared 18-byte timer header, city id at 18-21, intensity at 22, end at 23-26
     * and the unit from Prefs at 27. Bytes 28-30 stay zero.
     */
    public static byte[] onCreateScheduleWeatherOnPacket(TimerWeatherAction timerAction) {
        byte[] result = new byte[33];
        Calendar now = Calendar.getInstance();

        result[0] = -128;

        byte[] idBytes = CommandUtils.getByteArrayFromInteger(4, timerAction.getId());
        System.arraycopy(idBytes, 0, result, 1, idBytes.length);

        result[5] = (byte) (now.get(Calendar.YEAR) - TIMER_YEAR_OFFSET);
        result[6] = (byte) (now.get(Calendar.MONTH) + 1);
        result[7] = (byte) now.get(Calendar.DAY_OF_MONTH);
        result[8] = (byte) now.get(Calendar.HOUR_OF_DAY);
        result[9] = (byte) now.get(Calendar.MINUTE);
        result[10] = (byte) now.get(Calendar.SECOND);

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(timerAction.getStartDate());

        result[11] = (byte) (startDate.get(Calendar.MONTH) + 1);
        result[12] = (byte) startDate.get(Calendar.DAY_OF_MONTH);
        result[13] = (byte) startDate.get(Calendar.HOUR_OF_DAY);
        result[14] = (byte) startDate.get(Calendar.MINUTE);

        result[15] = (byte) (timerAction.isEnabled() ? 1 : 0);
        result[16] = (byte) timerAction.getAction();
        result[17] = timerAction.getWeekDayByte()[0];

        // A disabled timer sends city id 0 and never calls getWeather, so its weather may be
        // absent.
        byte[] cityIdBytes = CommandUtils.getByteArrayFromInteger(4, timerAction.isEnabled() ? timerAction.getWeather().getCity_id() : 0);
        System.arraycopy(cityIdBytes, 0, result, 18, idBytes.length);

        result[22] = (byte) timerAction.getIntensity();

        Calendar endDate = getEndDateCalendar(timerAction);

        result[23] = (byte) (endDate.get(Calendar.MONTH) + 1);
        result[24] = (byte) endDate.get(Calendar.DAY_OF_MONTH);
        result[25] = (byte) endDate.get(Calendar.HOUR_OF_DAY);
        result[26] = (byte) endDate.get(Calendar.MINUTE);

        result[27] = (byte) Prefs.getInstance().getTemperatureUnit();

        result[result.length - 2] = 0x0D;
        result[result.length - 1] = 0x0A;

        return result;
    }

    /**
     * Codes 1 through 20 run without gaps, so a new one needs 21 to stay distinct.
     */
    public interface Action
    {
        public static final int LAMP_ON = 1;
        public static final int LAMP_OFF = 2;
        public static final int CLOCK_ON = 3;
        public static final int CLOCK_OFF = 4;
        public static final int EMOJI_ON = 5;
        public static final int EMOJI_OFF = 6;
        public static final int BINARY_DATA_SENDING = 7;
        public static final int MOOD_ON = 8;
        public static final int MOOD_OFF = 9;
        public static final int CONNECTED = 10;
        public static final int DISCONNECTED = 11;
        public static final int MUSIC_ON = 12;
        public static final int MUSIC_OFF = 13;
        public static final int RENAME_DEVICE = 14;
        public static final int GET_DEVICE_STATUS = 15;
        public static final int FIRMWARE_UPDATE = 16;
        public static final int PREVIEW = 17;
        public static final int GET_CURRENT_MODE = 18;
        public static final int SMART_CONFIG = 19;
        public static final int QUERY_TIMERS = 20;
    }

    /**
     * These codes overlap the Action values, so a bare int does not tell the two sets apart.
     */
    public interface ScanningAction
    {
        public static final int UPDATED = 1;
        public static final int COMPLETED = 2;
        public static final int NO_WIFI = 3;
    }

    /**
     * Matches only this exact 7-byte reply. Since byte 5 here is 0x0D, the same reply can never
     * also pass isAnimationDataIsReady, which needs byte 5 to be zero.
     */
    public static boolean isAnimationFirstPackageNack(byte[] result) {
        return result != null
                && result.length == 7
                && result[0] == 0x00
                && result[1] == 0x00
                && result[2] == 0x20
                && result[3] == 0x00
                && result[4] == 0x00
                && result[5] == 0x0D
                && result[6] == 0x0A; // \r\n
    }

    /**
     * Has no length check: a non-null reply shorter than six bytes throws
     * ArrayIndexOutOfBoundsException, and any bytes past index 5 are ignored.
     */
    public static boolean isAnimationDataIsReady(byte[] result) {
        return result != null
                && result[0] == 0x00
                && result[1] == 0x00
                && result[2] == 0x20
                && result[3] == 0x00
                && result[4] == 0x00
                && result[5] == 0x00;
    }

}
