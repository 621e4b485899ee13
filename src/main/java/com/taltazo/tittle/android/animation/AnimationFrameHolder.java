/*
 * Turns an animation's frames into a packet stream for devices on the frame-by-frame protocol.
 * Each frame goes out as three packets with command codes 33, 34 and 35. They carry dots 0–169,
 * 170–339 and 340–511 as RGB triples, after a frame-order field, and end in CR LF. A caller moves
 * the cursor with next(), or with next(lastSuccessIndex, commandCode) when acknowledgements drive
 * it, checks hasNext() and reads getPacket(). frameIndex and the inherited packetIndex together
 * hold the cursor.
 */
package com.taltazo.tittle.android.animation;

import android.util.Log;

import com.taltazo.tittle.support.utils.CommandUtils;

public class AnimationFrameHolder extends AnimationHolder {
    private static final String TAG = AnimationHolder.class.getSimpleName();

    /**
     * This and packetIndex both start at -1, so getPacket throws until one next call has moved the
     * cursor to frame 0, packet 0.
     */
    private int frameIndex;

    public AnimationFrameHolder(EmojiAnimation emojiAnimation) {
        super(emojiAnimation);
        frameIndex = -1;
    }

    @Override
    public void next() {
        // The first call lifts frameIndex from -1 to 0, and packetIndex goes from -1 to 0 below,
        // giving frame 0, packet 0. Later calls step through packets 0, 1 and 2, then wrap to
        // packet 0 of the next frame.
        if (frameIndex == -1) {
            frameIndex ++;
        }

        if (packetIndex < 2) {
            packetIndex++;
        } else {
            packetIndex = 0;
            frameIndex++;
        }
    }

    @Override
    public void next(int lastSuccessIndex, byte commandCode) {
        // commandCode is the code of the last acknowledged packet. After a tail (35), sending
        // resumes at packet 0 of frame lastSuccessIndex + 1.
        // The first call (nothing acknowledged yet) starts at the head packet of frame 0.
        if (frameIndex == -1) {
            frameIndex = 0;
            packetIndex = 0;
            return;
        }

        // 33 = frame head, 34 = frame body, 35 = frame tail
        if (commandCode == 33 && packetIndex < 2) {
            // Any case not matched below, such as code 33 while packetIndex is already 2, leaves
            // the cursor as it is, so getPacket rebuilds the same packet.
            packetIndex++;
        } else if (commandCode == 34 && packetIndex < 2) {
            packetIndex++;
        } else if (commandCode == 35) {
            packetIndex = 0;
            frameIndex = lastSuccessIndex+1;
        }
    }

    @Override
    public boolean hasNext() {
        Log.d(TAG, "hasNext: " + (mEmoji.getFrames().size()-1) + ", frame: " + frameIndex + ", packet: " + packetIndex);
        // True while a later frame remains or the current frame has not reached its third packet.
        // With 2 frames it turns false only at frame 1, packet 2.
        return frameIndex < mEmoji.getFrames().size() - 1 || packetIndex < 2;
    }

    @Override
    public byte[] getPacket() {
        byte[] payload;
        Log.d(TAG, "sending frame: " + frameIndex + ", packet: " + packetIndex);

        if (packetIndex == 0)
            payload = getFrameFirstPacket(mEmoji.getFrames().get(frameIndex));
        else if (packetIndex == 1)
            payload = getFrameSecondPacket(mEmoji.getFrames().get(frameIndex));
        else if (packetIndex == 2)
            payload = getFrameThirdPacket(mEmoji.getFrames().get(frameIndex));
        else {
            // Reached while packetIndex is still -1, i.e. before any next call.
            throw new RuntimeException("getFramePacket out of index");
        }

        return payload;
    }

    private byte[] getFrameFirstPacket(AnimationFrame frame) {
        // command[1] frameOrder[2] rgb[170*3] newline[2]
        byte[] payload = new byte[3+170*3+2];
        // 515 bytes in all: 3 header bytes, 170 dots × 3, and 2 for CR LF.
        payload[0] = 33;

        byte[] intBytes = CommandUtils.getByteArrayFromInteger(2, frame.getFrameOrder());
        // The frame order fills offsets 1–2, which is why the color loop starts writing at index
        // 3.
        System.arraycopy(intBytes, 0, payload, 1, intBytes.length);

        int index = 3;
        for (int i=0; i<170; i++) {
            byte[] rgb = getFrameDataPacket(frame, i);
            payload[index++] = rgb[0]; // R
            payload[index++] = rgb[1]; // G
            payload[index++] = rgb[2]; // B
        }

        // Bytes 13 and 10 (CR LF) close each packet in its last two positions.
        payload[payload.length-2] = 13;
        payload[payload.length-1] = 10;

        return payload;
    }

    private byte[] getFrameSecondPacket(AnimationFrame frame) {
        // command[1] frameOrder[2] rgb[170*3] newline[2]
        byte[] payload = new byte[3+170*3+2];
        payload[0] = 34;

        byte[] intBytes = CommandUtils.getByteArrayFromInteger(2, frame.getFrameOrder());
        System.arraycopy(intBytes, 0, payload, 1, intBytes.length);

        int index = 3;
        for (int i=170; i<340; i++) {
            byte[] rgb = getFrameDataPacket(frame, i);
            payload[index++] = rgb[0]; // R
            payload[index++] = rgb[1]; // G
            payload[index++] = rgb[2]; // B
        }

        payload[payload.length-2] = 13;
        payload[payload.length-1] = 10;

        return payload;
    }

    private byte[] getFrameThirdPacket(AnimationFrame frame) {
        // command[1] frameOrder[2] rgb[172*3] newline[2]
        byte[] payload = new byte[3+172*3+2];
        // The tail packet is 521 bytes and carries 172 dots, so the three packets cover all 512
        // dots (170 + 170 + 172).
        payload[0] = 35;

        byte[] intBytes = CommandUtils.getByteArrayFromInteger(2, frame.getFrameOrder());
        System.arraycopy(intBytes, 0, payload, 1, intBytes.length);

        int index = 3;
        for (int i=340; i<512; i++) {
            byte[] rgb = getFrameDataPacket(frame, i);
            payload[index++] = rgb[0]; // R
            payload[index++] = rgb[1]; // G
            payload[index++] = rgb[2]; // B
        }

        payload[payload.length-2] = 13;
        payload[payload.length-1] = 10;

        return payload;
    }

    private byte[] getFrameDataPacket(AnimationFrame frame, int dotPosition) {
        byte[] payload = new byte[3];
        // The dot position indexes the parsed list directly, so the list must hold at least 512
        // entries; a null entry is sent as black.
        AnimationFrameData frameData = frame.getParsedDataList().get(dotPosition);
        if (frameData != null) {
            // The byte cast keeps the low eight bits, so a channel value of 255 is sent as 0xFF.
            payload[0] = (byte) frameData.getRed();
            payload[1] = (byte) frameData.getGreen();
            payload[2] = (byte) frameData.getBlue();
        }
        else {
            payload[0] = 0;
            payload[1] = 0;
            payload[2] = 0;
        }

        return payload;
    }
}
