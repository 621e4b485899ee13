/*
 * Slices an emoji's ready-made binary into numbered packets of up to 512 bytes. Each packet gets a
 * '$' header, length fields, a checksum of its own payload and a CR LF ending. The packet count is
 * fixed in the constructor, while each getPacket call reads the emoji bytes afresh for the current
 * packetIndex.
 */
package com.taltazo.tittle.android.animation;

import android.util.Log;

import com.taltazo.tittle.support.utils.CommandUtils;

public class AnimationBinaryHolder extends AnimationHolder{
    private final static String TAG = AnimationHolder.class.getSimpleName();
    /**
     * Held as a double so the division in the constructor is floating point and Math.ceil rounds a
     * partial slice up.
     */
    private final double MAX_PAYLOAD_SIZE = 512.0;
    private int numOfPacketNeeded;

    public AnimationBinaryHolder(EmojiAnimation emojiAnimation) {
        super(emojiAnimation);
        numOfPacketNeeded = (int) Math.ceil(emojiAnimation.getBinaryByte().length/ MAX_PAYLOAD_SIZE);
    }

    @Override
    public void next() {
        packetIndex++;
    }

    @Override
    public void next(int lastSuccessIndex, byte commandCode) {
        packetIndex = lastSuccessIndex + 1;
    }

    @Override
    public boolean hasNext() {
        return packetIndex < numOfPacketNeeded - 1;
    }

    @Override
    public byte[] getPacket() throws NegativeArraySizeException {
        return getPacketFromPayload();
    }

    private byte[] getPacketFromPayload() throws NegativeArraySizeException  {
        int payloadSize;
        // Sends a full slice when it ends within the data and the remainder otherwise: 1300 bytes
        // at index 2 give 1300 - 1024 = 276. An index past the end yields a negative size, and the
        // array allocation then throws NegativeArraySizeException.
        if ((packetIndex+1) * MAX_PAYLOAD_SIZE <= mEmoji.getBinaryByte().length) {
            payloadSize = (int) MAX_PAYLOAD_SIZE;
        } else {
            payloadSize = (int)(mEmoji.getBinaryByte().length - MAX_PAYLOAD_SIZE * packetIndex);
        }

        Log.d(TAG,"sending packet: " + packetIndex + " / " + numOfPacketNeeded + " length: " + payloadSize);
        // Adds ten bytes of framing: seven header bytes before the payload, and checksum, CR and
        // LF after it.
        byte[] packet = new byte[payloadSize + 10];
        packet[0] = '$';
        byte[] numOfPacketBytes = CommandUtils.getByteArrayFromInteger(2,numOfPacketNeeded);
        System.arraycopy(numOfPacketBytes, 0, packet, 1, numOfPacketBytes.length);
        byte[] currentIndexBytes = CommandUtils.getByteArrayFromInteger(2,packetIndex);
        System.arraycopy(currentIndexBytes, 0, packet, 3, numOfPacketBytes.length);
        byte[] payloadLengthBytes = CommandUtils.getByteArrayFromInteger(2,payloadSize);
        System.arraycopy(payloadLengthBytes, 0, packet, 5, numOfPacketBytes.length);

        byte[] payload = new byte[payloadSize];
        System.arraycopy(mEmoji.getBinaryByte(), (int)(packetIndex * MAX_PAYLOAD_SIZE), payload, 0, payloadSize);
        System.arraycopy(payload, 0, packet, 7, payloadSize);
        packet[packet.length - 3] = CommandUtils.getBytesChecksum(payload);
        packet[packet.length - 2] = 13;
        packet[packet.length - 1] = 10;
        return packet;
    }
}
