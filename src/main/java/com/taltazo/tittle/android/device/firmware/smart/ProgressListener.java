/*
 * Reports transfer progress: bytes read so far, total content length and whether it finished.
 */
package com.taltazo.tittle.android.device.firmware.smart;

public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
