package com.taltazo.tittle.android.animation;

import java.util.ArrayList;

/**
 * Simple run-length compression for byte arrays, using the least common byte as marker.
 */
class CompressUtil {

    public static byte[] uncompressData(byte[] data) {
        ArrayList<Byte> resultArray = new ArrayList<>();
        byte[] result;

        int inlen = data.length;
        if (inlen < 1) {
            result = new byte[0];
        } else {

            //Read first byte
            int inpos = 0;
            byte matchByte = data[inpos];
            inpos++;

            // Input must be well formed. A truncated stream, including a marker byte alone, reads
            // past the end and throws.
            do {

                byte d = data[inpos];
                inpos++;

                if (d == matchByte) {
                    int num = data[inpos] & 0xFF;
                    inpos++;

                    if (num <= 2) {
                        //<matchByte>00 = one <matchByte> valid.
                        //<matchByte>01 = two <matchByte> valid.
                        for (int cnt = 0; cnt <= num; cnt++) {
                            resultArray.add(matchByte);
                        }
                    } else {
                        //three or more, it's a count
                        if ((num & 0x80) > 0) {
                            //Two byte count
                            int topbits = (num & 0x7F) << 8;
                            // With the 0x80 flag the count is 15 bits. For example, 0x81 0x2C
                            // gives (1 << 8) + 44 = 300.
                            num = topbits + (data[inpos] & 0xFF);
                            inpos++;
                        }
                        d = data[inpos];
                        inpos++;

                        // The count is the run length minus one, as compressData writes it.
                        for (int cnt = 0; cnt <= num; cnt++) {
                            resultArray.add(d);
                        }
                    }

                } else {
                    resultArray.add(d);
                }

            } while (inpos < inlen);

            result = new byte[resultArray.size()];
            int rescount = 0;
            for (byte r : resultArray) {
                result[rescount++] = r;
            }
        }

        return result;
    }

    public static byte[] compressData(byte[] data) {
        int inlen = data.length;
        //Compressed length is longer than could be achieved!
        //So put a little safe bit on it!
        byte[] tempStore = new byte[((int) Math.ceil(data.length * 1.05)) + 1];
        byte[] result;

        if (inlen < 1) {
            result = new byte[0];
        } else {
            //First build a frequency table
            int[] frequencyTable = new int[256];
            // The least frequent byte becomes the marker, which keeps escaped literal markers
            // rare.
            for (int i = 0; i < inlen; i++) {
                int p = data[i] & 0xFF;
                if (p < 0 || p > 255) {
                    throw new RuntimeException("SHIT");
                }
                frequencyTable[p]++;
            }
            int minValue = 0;
            for (int i = 1; i < 256; i++) {
                if (frequencyTable[i] < frequencyTable[minValue]) {
                    minValue = i;
                }
            }
            byte matchByte = (byte) minValue;

            //Now encode
            int outpos = 0;
            tempStore[outpos] = matchByte;
            outpos++;

            int inpos = 1;
            byte thisByte = data[inpos - 1];

            int countThisByte = 1;

            if (inpos < inlen) {
                byte nextByte = data[inpos];
                inpos++;
                countThisByte = 2;
                do {
                    if (thisByte == nextByte) {
                        // The 0x8000 cap keeps the written count within the 15-bit two-byte field.
                        while (inpos < inlen && thisByte == nextByte && countThisByte < 0x8000) {
                            nextByte = data[inpos];
                            inpos++;
                            countThisByte++;
                        }
                        if (thisByte == nextByte) {
                            //The run lasted to the end of the buffer or the count limit
                            outpos = encodeRepeatingByte(tempStore, outpos, matchByte, thisByte, countThisByte);
                            //Need a new seed
                            if (inpos < inlen) {
                                thisByte = data[inpos];
                                inpos++;
                                countThisByte = 1;
                            } else {
                                // Zero ends the loop and stops the trailing-literal write below.
                                countThisByte = 0;
                            }
                        } else {
                            //The last byte read ends the run and becomes the new seed
                            outpos = encodeRepeatingByte(tempStore, outpos, matchByte, thisByte, countThisByte - 1);
                            thisByte = nextByte;
                            countThisByte = 1;
                        }
                    } else {
                        outpos = encodeNonRepeatingByte(tempStore, outpos, matchByte, thisByte);
                        thisByte = nextByte;
                        countThisByte = 1;
                    }

                    if (inpos < inlen) {
                        nextByte = data[inpos];
                        inpos++;
                        countThisByte = 2;
                    }

                } while ((inpos < inlen) || (countThisByte >= 2));

            }
            // A single leftover seed byte has not been written yet.
            if (countThisByte == 1) {
                //Write out last byte
                outpos = encodeNonRepeatingByte(tempStore, outpos, matchByte, thisByte);
            }

            //Now copy to result
            result = new byte[outpos];
            System.arraycopy(tempStore, 0, result, 0, outpos);
        }

        return result;
    }

    private static int encodeRepeatingByte(byte[] buffer, int outpos, byte matchByte, byte theByte, int count) {
        // Runs of three or fewer gain nothing from a marker triple, so they are written plainly. A
        // run of the marker itself uses marker plus count minus one.
        if (count <= 3) {
            //do it the cheap way!
            if (theByte == matchByte) {
                buffer[outpos] = matchByte;
                outpos++;
                //If 0 then 1 X theByte, if 1 then 2 X theByte
                buffer[outpos] = (byte) (count - 1);
                outpos++;
            } else {
                for (int cnt = 0; cnt < count; cnt++) {
                    buffer[outpos] = theByte;
                    outpos++;
                }
            }
        } else {
            //This is a special case.
            // <matchByte><count><theByte>
            buffer[outpos] = matchByte;
            outpos++;

            int nlen = count - 1;
            // Counts of 128 or more take two bytes with the top bit flagged. For example, 300 =
            // 0x12C is written as 0x81 0x2C.
            if (nlen >= 128) {
                int topbyte = (nlen >> 8) | 0x80;
                buffer[outpos] = (byte) (topbyte);
                outpos++;
            }
            buffer[outpos] = (byte) (nlen & 0xFF);
            outpos++;

            buffer[outpos] = theByte;
            outpos++;
        }

        return outpos;
    }

    private static int encodeNonRepeatingByte(byte[] buffer, int outpos, byte matchByte, byte outByte) {

        // A lone marker byte is escaped as marker 00, which decodes to one marker.
        if (outByte == matchByte) {
            //Special case (easy)
            buffer[outpos] = matchByte;
            outpos++;
            buffer[outpos] = 0;
            outpos++;
        } else {
            //If it's not the match byte, just write it!
            buffer[outpos] = outByte;
            outpos++;
        }

        return outpos;
    }
}
