/*
 * Holds a list of animations, read through getAnimations; the constructor leaves the list null.
 */
package com.taltazo.tittle.android.animation;

import java.util.List;

public class EmojiAnimationResponse {

    private List<EmojiAnimation> animations;

    public EmojiAnimationResponse() {

    }

    public List<EmojiAnimation> getAnimations() {
        return this.animations;
    }
}
