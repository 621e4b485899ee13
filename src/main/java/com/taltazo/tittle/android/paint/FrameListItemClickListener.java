/*
 * Callback receiving the position of a clicked item in a frame list.
 */
package com.taltazo.tittle.android.paint;

public interface FrameListItemClickListener {
    void onItemClicked(int position);
}
