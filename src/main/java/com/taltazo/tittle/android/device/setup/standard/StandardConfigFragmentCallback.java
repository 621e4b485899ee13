/*
 * A single callback that a setup screen calls to report that its Next button was pressed.
 */
package com.taltazo.tittle.android.device.setup.standard;

public interface StandardConfigFragmentCallback {

    void onGuideOneNextClicked();
}
