package com.taltazo.tittle.android.timer.model;

import android.content.Context;
import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.taltazo.tittle.android.animation.EmojiAnimation;
import com.taltazo.tittle.support.utils.DatabaseHelper;

/**
 * Timer action that plays an emoji animation. Only the animation id is stored and parcelled; the
 * animation itself is loaded from the local database before it is sent.
 */
public abstract class TimerAnimationAction extends TimerAction {

    @DatabaseField
    private int animationId;

    private EmojiAnimation animation;

    protected TimerAnimationAction(int action) {
        super(action);
    }

    protected TimerAnimationAction(TimerResponseItem timerResponseItem) {
        super(timerResponseItem);
        animationId = timerResponseItem.getAnimation_id();
    }

    protected TimerAnimationAction(Parcel in) {
        super(in);
        animationId = in.readInt();
    }

    public int getAnimationId() {
        return animationId;
    }

    public void setAnimationId(int animationId) {
        this.animationId = animationId;
    }

    public EmojiAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(EmojiAnimation animation) {
        this.animation = animation;
    }

    /**
     * The kind's name, followed by the animation's name when it is cached.
     */
    @Override
    public String getDisplayAction(Context context, DatabaseHelper databaseHelper) {
        String name = context.getString(getNameResId());
        EmojiAnimation cached = databaseHelper == null ? null : databaseHelper.getEmojiAnimation(animationId);
        if (cached != null && cached.getName() != null) {
            name = name + ": " + cached.getName();
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(animationId);
    }
}
