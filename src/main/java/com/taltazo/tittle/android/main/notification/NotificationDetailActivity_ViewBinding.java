/*
 * Fills each @BindView field of NotificationDetailActivity by looking up its view id in the source
 * with a type check, and clears the fields again in unbind. findRequiredViewAsType reports the
 * named field when its view is missing or has the wrong class. The ids and classes here must match
 * the annotations in the activity and the views in its layout. unbind works only once, because it
 * nulls target.
 */
package com.taltazo.tittle.android.main.notification;

import android.support.v7.widget.CardView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationDetailActivity_ViewBinding<T extends NotificationDetailActivity> implements Unbinder {
  /**
   * Kept so unbind can clear the same activity's fields; it is null after unbind.
   */
  protected T target;

  public NotificationDetailActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vBtnBack = finder.findRequiredViewAsType(source, R.id.animation_share_detail_back_button, "field 'vBtnBack'", ImageButton.class);
    target.vTextTimestamp = finder.findRequiredViewAsType(source, R.id.animation_share_detail_timestamp, "field 'vTextTimestamp'", TextView.class);
    target.vTextEmojiName = finder.findRequiredViewAsType(source, R.id.animation_share_detail_emoji_name, "field 'vTextEmojiName'", TextView.class);
    target.vImageEmojiThumb = finder.findRequiredViewAsType(source, R.id.animation_share_detail_emoji_thumb, "field 'vImageEmojiThumb'", ImageView.class);
    target.vTextFriendName = finder.findRequiredViewAsType(source, R.id.animation_share_detail_friend_name, "field 'vTextFriendName'", TextView.class);
    target.vImageFriendThumb = finder.findRequiredViewAsType(source, R.id.animation_share_detail_friend_thumb, "field 'vImageFriendThumb'", CircleImageView.class);
    target.vTextMessage = finder.findRequiredViewAsType(source, R.id.animation_share_detail_message, "field 'vTextMessage'", TextView.class);
    target.vBtnAnimationPlay = finder.findRequiredViewAsType(source, R.id.animation_share_notification_detail_play, "field 'vBtnAnimationPlay'", CardView.class);
    target.vImageAnimationPlay = finder.findRequiredViewAsType(source, R.id.animation_share_notification_detail_play_image, "field 'vImageAnimationPlay'", ImageView.class);
    target.vBtnAnimationAction = finder.findRequiredViewAsType(source, R.id.animation_share_notification_detail_action, "field 'vBtnAnimationAction'", CardView.class);
    target.vImageAnimationAction = finder.findRequiredViewAsType(source, R.id.animation_share_notification_detail_action_image, "field 'vImageAnimationAction'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vBtnBack = null;
    target.vTextTimestamp = null;
    target.vTextEmojiName = null;
    target.vImageEmojiThumb = null;
    target.vTextFriendName = null;
    target.vImageFriendThumb = null;
    target.vTextMessage = null;
    target.vBtnAnimationPlay = null;
    target.vImageAnimationPlay = null;
    target.vBtnAnimationAction = null;
    target.vImageAnimationAction = null;

    // Drops the activity reference, so this binding no longer keeps the activity reachable.
    this.target = null;
  }
}
