package com.taltazo.tittle.android.paint;

import com.taltazo.tittle.android.animation.EmojiAnimation;

/*
    JSON body sent and received when creating or updating an animation
 */
public class CreateOrUpdateAnimationDto {
    private EmojiAnimation animation;

    /**
     * Gson uses this constructor when reading a response, and animation stays null if the response
     * has none.
     */
    public CreateOrUpdateAnimationDto() {
    }

    public CreateOrUpdateAnimationDto(EmojiAnimation animation) {
        this.animation = animation;
    }

    public EmojiAnimation getAnimation() {
        return animation;
    }
}
