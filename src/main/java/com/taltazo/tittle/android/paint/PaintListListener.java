/*
 * Host callbacks for opening a tapped animation and starting the selection action mode.
 */
package com.taltazo.tittle.android.paint;

import android.view.ActionMode;

import com.taltazo.tittle.android.animation.EmojiAnimation;

public interface PaintListListener {
	void onItemClicked(EmojiAnimation emojiAnimation);

	ActionMode startActionMode(final ActionMode.Callback callback);
}
