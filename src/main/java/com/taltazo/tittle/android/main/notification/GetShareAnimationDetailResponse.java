/*
 * Gson target for the share-detail reply; callers read only the animation, through getAnimation().
 */
package com.taltazo.tittle.android.main.notification;

import com.taltazo.tittle.android.animation.EmojiAnimation;

public class GetShareAnimationDetailResponse {

    private EmojiAnimation animation;

    public EmojiAnimation getAnimation() {
        return animation;
    }
}
