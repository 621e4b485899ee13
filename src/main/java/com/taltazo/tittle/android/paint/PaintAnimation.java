package com.taltazo.tittle.android.paint;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltazo.tittle.android.animation.AnimationFrame;
import com.taltazo.tittle.android.animation.EmojiAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * What the full-screen preview plays: the time between frames in ms and, in play order, each
 * frame's dots as the frame JSON text ({"dot index":[r,g,b,1], ...}). Its Gson JSON is handed to
 * the preview page.
 */
public class PaintAnimation implements Parcelable {
    private int time_interval;
    private List<String> frames = new ArrayList<>();

    public PaintAnimation(EmojiAnimation animation, List<AnimationFrame> frames) {
        time_interval = animation.getTimeInterval();
        for (AnimationFrame frame : frames) {
            frame.unparseDataList();
            this.frames.add(frame.getData());
        }
    }

    protected PaintAnimation(Parcel in) {
        time_interval = in.readInt();
        in.readStringList(frames);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time_interval);
        dest.writeStringList(frames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaintAnimation> CREATOR = new Creator<PaintAnimation>() {
        @Override
        public PaintAnimation createFromParcel(Parcel in) {
            return new PaintAnimation(in);
        }

        @Override
        public PaintAnimation[] newArray(int size) {
            return new PaintAnimation[size];
        }
    };
}
