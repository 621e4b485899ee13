/*
 * Callback through which an emoji group chosen in a list is reported.
 */
package com.taltazo.tittle.android.animation.emoji;

import com.taltazo.tittle.android.animation.EmojiGroup;

public interface EmojiGroupAdapterCallback {
    void onEmojiGroupSelected(EmojiGroup emojiGroup);
}
