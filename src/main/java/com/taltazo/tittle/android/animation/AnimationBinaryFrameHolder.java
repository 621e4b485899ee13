/*
 * Turns an animation's frames into one compressed byte stream and slices it into numbered packets
 * for sending. The constructor builds the stream once, and after that it is only read. Callers
 * advance with either form of next, check hasNext, and call getPacket to wrap the current slice in
 * a '%' header, length fields, a checksum byte and a CR LF ending.
 */
package com.taltazo.tittle.android.animation;

import android.util.Log;

import com.taltazo.tittle.support.utils.CommandUtils;

import java.util.ArrayList;
import java.util.List;

class AnimationBinaryFrameHolder extends AnimationHolder {

    /**
     * Dots per frame. Each dot takes three bytes (red, green, blue), so a raw frame is 1536 bytes.
     */
    private static final int FRAME_SIZE = 16 * 32;
    private static final int MAX_PAYLOAD_SIZE = 512;

    private final byte[] compressedData;

    public AnimationBinaryFrameHolder(EmojiAnimation emojiAnimation) {
        super(emojiAnimation);

        final List<AnimationFrame> frames = emojiAnimation.getFrames();
        compressedData = generateCompressedBinary(frames);

        // Logs the compressed size against the raw size, which is the frame count times 1536
        // bytes.
        Log.d("devlog", "Compressed data: " + compressedData.length + " / " + (frames.size() * FRAME_SIZE * 3));
    }

    @Override
    public void next() {
        packetIndex++;
    }

    @Override
    public void next(int lastSuccessIndex, byte commandCode) {
        // Resumes after the last acknowledged packet: a lastSuccessIndex of 4 makes packet 5 the
        // current one.
        packetIndex = lastSuccessIndex + 1;
    }

    private int packetsNeeded() {
        // Floating-point division lets a partial slice still count, so 1100 bytes give
        // ceil(1100/512) = 3 packets.
        return (int) Math.ceil((compressedData.length * 1.0) / MAX_PAYLOAD_SIZE);
    }

    private int lastPacketIndex() {
        return packetsNeeded() - 1;
    }


    @Override
    public boolean hasNext() {
        return compressedData != null && packetsNeeded()!= 0 && packetIndex < lastPacketIndex();
    }


    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public byte[] getPacket() {

        final int HEADER_SIZE = 7;
        final int TAIL_SIZE = 3;
        final int payloadSize;
        final byte[] packet;

        // A packetIndex of -1 is rejected because no slice has been selected yet.
        if (packetIndex == -1) {
            throw new RuntimeException("Tried to get packet without calling next");
        }

        if ((packetIndex == 0) && (packetsNeeded()==0)) {
            throw new RuntimeException("No animation data");
        }

        // Only the last packet can be short. With 1100 bytes, packet 2 carries 1100 - 2*512 = 76
        // bytes.
        if (packetIndex == packetsNeeded() - 1) {
            payloadSize = compressedData.length - (lastPacketIndex() * MAX_PAYLOAD_SIZE);
        } else {
            payloadSize = MAX_PAYLOAD_SIZE;
        }

        // Layout: byte 0 is '%', bytes 1-2 hold the packet count, 3-4 the packet index and 5-6 the
        // payload length. The payload starts at byte 7 and is followed by checksum, CR and LF, so
        // 76 payload bytes give an 86-byte packet.
        packet = new byte[payloadSize + HEADER_SIZE + TAIL_SIZE];

        packet[0] = '%';

        byte[] packetsNeededByte = CommandUtils.getByteArrayFromInteger(2, packetsNeeded());
        System.arraycopy(packetsNeededByte, 0, packet, 1, packetsNeededByte.length);

        byte[] packetIndexByte = CommandUtils.getByteArrayFromInteger(2, packetIndex);
        System.arraycopy(packetIndexByte, 0, packet, 3, packetIndexByte.length);

        byte[] payloadLength = CommandUtils.getByteArrayFromInteger(2, payloadSize);
        System.arraycopy(payloadLength, 0, packet, 5, payloadLength.length);

        System.arraycopy(compressedData, packetIndex * MAX_PAYLOAD_SIZE, packet, HEADER_SIZE, payloadSize);

        // The checksum byte is computed over the whole compressed stream, so it is the same in
        // every packet.
        packet[packet.length - 3] = CommandUtils.getBytesChecksum(compressedData);
        packet[packet.length - 2] = 13;
        packet[packet.length - 1] = 10;

        Log.d("devlog", "Package: " + (packetIndex + 1) + " / " + packetsNeeded() + " " + payloadSize);

        return packet;
    }

    private byte[] generateCompressedBinary(List<AnimationFrame> frames) {
        // Works in two passes. The first compresses each frame and sums the sizes plus four
        // delimiter bytes per frame, so the output array is allocated once at its exact size.
        final List<byte[]> compressedFrames = new ArrayList<>();
        int dataSize = 0;

        for (int frameIndex = 0; frameIndex < frames.size(); frameIndex++) {
            AnimationFrame frame = frames.get(frameIndex);
            byte[] binaryData = generateBinaryFrame(frame);
            byte[] compressedFrame = CompressUtil.compressData(binaryData);

            dataSize += compressedFrame.length + 4;
            compressedFrames.add(compressedFrame);
        }

        byte[] compressedDataPackage = new byte[dataSize];
        int bytePosition = 0;

        for (byte[] frame : compressedFrames) {
            for (byte b : frame) {
                compressedDataPackage[bytePosition++] = b;
            }

            // each compressed frame is followed by four 0xFF delimiter bytes
            compressedDataPackage[bytePosition++] = (byte)0xff;
            compressedDataPackage[bytePosition++] = (byte)0xff;
            compressedDataPackage[bytePosition++] = (byte)0xff;
            compressedDataPackage[bytePosition++] = (byte)0xff;
        }

        return compressedDataPackage;
    }

    private byte[] generateBinaryFrame(AnimationFrame frame) {

        // The raw frame holds consecutive red, green and blue bytes, with dot n at offset 3n.
        byte[] binaryData = new byte[3*FRAME_SIZE];

        for (int dotPosition = 0; dotPosition < FRAME_SIZE; dotPosition++) {
            byte[] colors = getFrameDataPacket(frame, dotPosition);
            System.arraycopy(colors, 0, binaryData, dotPosition * 3, 3);
        }
        return binaryData;

    }

    private byte[] getFrameDataPacket(AnimationFrame frame, int dotPosition) {
        byte[] packet = new byte[3];
        // The parsed list must hold at least 512 entries, or List.get throws. A null entry is sent
        // as a black dot of three zero bytes.
        AnimationFrameData frameData = frame.getParsedDataList().get(dotPosition);

        if (frameData != null) {
            packet[0] = (byte) frameData.getRed();
            packet[1] = (byte) frameData.getGreen();
            packet[2] = (byte) frameData.getBlue();
        } else {
            packet[0] = 0;
            packet[1] = 0;
            packet[2] = 0;
        }

        return packet;
    }


}
