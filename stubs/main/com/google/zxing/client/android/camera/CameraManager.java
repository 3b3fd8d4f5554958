/* Small stand-in written for this project, not the zxing Android camera code: there is no camera, only the preview state. */
package com.google.zxing.client.android.camera;

import android.content.Context;

/**
 * Preview state of the stand-in camera of QRCodeReaderView. Pictures are decoded only while the
 * preview runs.
 */
public class CameraManager {

    private final Context context;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void startPreview() {
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }
}
