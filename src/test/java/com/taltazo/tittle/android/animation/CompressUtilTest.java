package com.taltazo.tittle.android.animation;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The run-length format that compressed frames are sent to the lamp in. */
public class CompressUtilTest {

    @Test
    public void writesLeastFrequentByteAsMarkerRunsAsCountMinusOneAndLiterals() {
        byte[] frame = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        // marker 02 (least frequent, lowest value), run of ten zeros = 02 09 00, literal 01
        assertArrayEquals(new byte[]{2, 2, 9, 0, 1}, CompressUtil.compressData(frame));
    }

    @Test
    public void writesLongRunsWithTwoByteCount() {
        byte[] frame = new byte[1536];
        // 1536 zeros: marker 01, count 1535 = 0x85 0xFF, byte 00
        assertArrayEquals(new byte[]{1, 1, (byte) 0x85, (byte) 0xFF, 0}, CompressUtil.compressData(frame));
    }

    @Test
    public void readsBackWhatItWrites() {
        // Every byte value (so the marker also stands as a literal and in short and long runs),
        // runs of one to seven, a run needing the two-byte count and a run up to the end.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int value = 0; value < 256; value++) {
            for (int n = 0; n <= value % 7; n++) frame.write(value);
        }
        for (int n = 0; n < 300; n++) frame.write(0xAA);
        for (int n = 0; n < 1000; n++) frame.write(0);
        byte[] raw = frame.toByteArray();
        assertArrayEquals(raw, CompressUtil.uncompressData(CompressUtil.compressData(raw)));
    }
}
