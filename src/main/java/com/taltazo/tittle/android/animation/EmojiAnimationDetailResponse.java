/*
 * Wraps a single EmojiAnimation, read through getAnimation; the constructor leaves it null.
 */
package com.taltazo.tittle.android.animation;

public class EmojiAnimationDetailResponse {

    private EmojiAnimation animation;
    public EmojiAnimationDetailResponse(){

    }

    public EmojiAnimation getAnimation(){
        return animation;
    }
}
