package com.taltazo.tittle.android.animation;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an animation's binary data unless the stored copy is already current. It returns the
 * same object, updated in place.
 */
public class GetEmojiBinaryDataLoader extends AsyncTaskLoader<EmojiAnimation> {

    private EmojiAnimation emojiAnimation;

    public GetEmojiBinaryDataLoader(Context context, EmojiAnimation emojiAnimation) {
        super(context);
        this.emojiAnimation = emojiAnimation;
    }

    /**
     * Execute download of binary data from server
     */
    @Override
    public EmojiAnimation loadInBackground() {
        try {
            // Check to see if binary byte is the latest
            if ( !emojiAnimation.isLatestBinaryByte()) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(emojiAnimation.getBinaryDataLink())
                        .build();
                Response response = client.newCall(request).execute();
                // An error status carries no animation data.
                if (!response.isSuccessful())
                    return null;

                emojiAnimation.setBinaryByte(response.body().bytes());
                // The version is synced only after the bytes are stored, so a download that fails
                // part way is attempted again on the next load.
                emojiAnimation.syncBinaryByteVersion();
            }
            return emojiAnimation;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as a bad link or a network error, also returns null instead
            // of the animation.
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void onCanceled(EmojiAnimation data) {
        super.onCanceled(data);
    }
}
