package com.taltazo.tittle.android.animation.share;

import java.util.List;

/**
 * Holds one share request: message, animation id and friend uids, which AnimationShareLoader reads
 * to build its form body. The list is stored as passed in, not copied.
 */
public class AnimationShareRequest {
    private String message;
    private int animationId;
    private List<String> friendUids;

    public AnimationShareRequest(String message, int animationId, List<String> friendUids) {
        this.message = message;
        this.animationId = animationId;
        this.friendUids = friendUids;
    }

    public String getMessage() {
        return message;
    }

    public int getAnimationId() {
        return animationId;
    }

    public List<String> getFriendUids() {
        return friendUids;
    }
}
