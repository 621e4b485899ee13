/*
 * Holds one immutable dot value and carries it between Android components as a Parcel:
 * writeToParcel writes the four ints, and CREATOR rebuilds the object by reading them back in the
 * same sequence.
 */
package com.taltazo.tittle.android.animation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coloured dot of an animation frame: its index (0..511, 8 pages of 64 dots, the order the
 * device reads them in) and its red, green and blue values (0-255).
 */
public class AnimationFrameData implements Parcelable {

    private final int index;
    private final int red;
    private final int green;
    private final int blue;

    /**
     * Stores the values exactly as given; nothing here checks the index or colour ranges.
     */
    public AnimationFrameData(int index, int red, int green, int blue) {
        this.index = index;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so changing the order on one
     * side alone would put index and colour values into the wrong fields.
     */
    protected AnimationFrameData(Parcel in) {
        index = in.readInt();
        red = in.readInt();
        green = in.readInt();
        blue = in.readInt();
    }

    public int getIndex() {
        return index;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(red);
        dest.writeInt(green);
        dest.writeInt(blue);
    }

    public static final Creator<AnimationFrameData> CREATOR = new Creator<AnimationFrameData>() {
        @Override
        public AnimationFrameData createFromParcel(Parcel in) {
            return new AnimationFrameData(in);
        }

        @Override
        public AnimationFrameData[] newArray(int size) {
            return new AnimationFrameData[size];
        }
    };
}
