/*
 * Passes content type and length straight through to the wrapped body and counts bytes only as the
 * caller pulls them through source(). Nothing is read or reported until the body is actually
 * consumed.
 */
package com.taltazo.tittle.android.device.firmware.smart;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports every read to a ProgressListener: bytes read so far, the
 * body's content length, and done once the source is exhausted.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody mResponseBody;
    private final ProgressListener mProgressListener;
    private BufferedSource mBufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        mResponseBody = responseBody;
        mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every call to source() shares one counting wrapper and the
        // running total never starts over.
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A result of -1 means end of stream: it adds nothing to the total but sets
                    // the done flag, so the listener learns the body has been fully read.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // OkHttp reports -1 here when the length is unknown, so a listener cannot
                    // always turn the count into a percentage.
                    mProgressListener.update(totalBytesRead, mResponseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return mBufferedSource;
    }
}
