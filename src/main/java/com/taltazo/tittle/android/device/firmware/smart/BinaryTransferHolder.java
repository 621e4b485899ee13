/*
 * Splits a firmware image into 512-byte chunks and frames the chunk at the current index as one
 * packet. The index starts at -1, so callers must call next() before the first getPacket();
 * hasNext() reports whether another chunk remains. Each packet holds a leading marker byte, then
 * the total packet count, the index and the payload length as two-byte fields built by
 * CommandUtils, then the payload, a one-byte checksum and a CR LF ending.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import android.util.Log;

import com.taltazo.tittle.support.utils.CommandUtils;

/**
 * <pre>
 * [b][numOfPacket x2][currentCommandindex x2][packetLength x2][payload][checksum][\r \n]
 * bytes: payload.length + 10
 * </pre>
 */
public class BinaryTransferHolder {


    private static final String TAG = BinaryTransferHolder.class.getSimpleName();
    private int numOfPacketNeeded;
    private int packetIndex;
    private byte[] mBinaryBytes;

    public BinaryTransferHolder(final byte[] binaryBytes) {
        // Chunk count rounded up: a 1300-byte image gives ceil(2.54) = 3 packets of 512, 512 and
        // 276 bytes, and an empty image gives 0.
        numOfPacketNeeded = (int) Math.ceil(binaryBytes.length / 512.0F);
        // -1 means no packet is current yet.
        packetIndex = -1;
        mBinaryBytes = binaryBytes;
    }

    public int getNumOfPacketNeeded() {
        return numOfPacketNeeded;
    }

    /**
     * Gets packet index.
     *
     * @return the packet index
     */
    public int getPacketIndex() {
        return packetIndex;
    }

    public void next() {
        packetIndex++;
    }

    /**
     * Has next boolean.
     *
     * @return the boolean
     */
    public boolean hasNext() {
        // True while index + 1 is still a valid chunk; with 3 packets it is true at -1, 0 and 1
        // and false at 2.
        return packetIndex < numOfPacketNeeded - 1;
    }

    /**
     * Gets packet.
     *
     * @return the packet
     */
    public byte[] getPacket() {
        Log.d(TAG, "packetIndex: " + packetIndex + " / " + numOfPacketNeeded);
        return getPacketFromPayload();
    }

    /**
     * Builds the packet for the current index; the payload is at most 512 bytes.
     */
    private byte[] getPacketFromPayload() {
        int payloadLength;
        // build packet with payload
        if (((packetIndex + 1) * 512) <= mBinaryBytes.length) {
            payloadLength = 512;
        } else {
            payloadLength = mBinaryBytes.length - (packetIndex * 512);
        }
        Log.d(TAG, "length: " + payloadLength);
        // Ten framing bytes: marker, three two-byte fields, checksum, CR and LF.
        byte[] packet = new byte[payloadLength + 10];
        packet[0] = (byte) 0x62;

        byte[] b = CommandUtils.getByteArrayFromInteger(2, numOfPacketNeeded);
        System.arraycopy(b, 0, packet, 1, b.length);

        b = CommandUtils.getByteArrayFromInteger(2, packetIndex);
        System.arraycopy(b, 0, packet, 3, b.length);

        b = CommandUtils.getByteArrayFromInteger(2, payloadLength);
        System.arraycopy(b, 0, packet, 5, b.length);

        b = new byte[payloadLength];
        System.arraycopy(mBinaryBytes, packetIndex * 512, b, 0, payloadLength);
        System.arraycopy(b, 0, packet, 7, b.length);


        // The checksum covers only the payload, not the header fields.
        packet[packet.length - 3] = CommandUtils.getBytesChecksum(b);
        packet[packet.length - 2] = '\r';
        packet[packet.length - 1] = '\n';
        return packet;
    }
}
