/* Small stand-in written for this project, not the QRCodeReaderView library: the 1.x API the app calls, decoding pictures handed to it instead of camera frames. */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.RGBLuminanceSource;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner view. There is no camera: {@link #decodePicture(Bitmap)} plays the part of a
 * camera frame. While the preview runs (see {@link #getCameraManager()}) the picture is shown on
 * the surface and decoded with zxing; the listener is then told on the main thread.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private final CameraManager cameraManager;
    private final QRCodeReader reader = new QRCodeReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int NO_CAMERA = 0, NOT_FOUND = 1, READ = 2;

    private OnQRCodeReadListener listener;
    private Bitmap lastPicture;
    private boolean previewBeforeSurfaceLoss;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(context);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Hands a camera picture to the reader. Ignored (returns false) while the preview is stopped.
     * A null picture means no camera image can be had: cameraNotFound() is called. Otherwise
     * onQRCodeRead(text, corner points in view coordinates) or QRCodeNotFoundOnCamImage() follows.
     *
     * @return true if a QR code was read
     */
    public boolean decodePicture(Bitmap picture) {
        if (!cameraManager.isPreviewing()) {
            return false;
        }
        if (picture == null) {
            deliver(NO_CAMERA, null, null);
            return false;
        }
        lastPicture = picture;
        drawPicture();
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
        } catch (ReaderException e) {   // not found, or a damaged code
            result = null;
        } finally {
            reader.reset();
        }
        if (result == null) {
            deliver(NOT_FOUND, null, null);
            return false;
        }
        deliver(READ, result.getText(), toViewPoints(result.getResultPoints(), w, h));
        return true;
    }

    /** Picture coordinates scaled to this view (unchanged before the view is laid out). */
    private PointF[] toViewPoints(ResultPoint[] points, int picW, int picH) {
        if (points == null) {
            return new PointF[0];
        }
        float sx = getWidth() > 0 ? (float) getWidth() / picW : 1f;
        float sy = getHeight() > 0 ? (float) getHeight() / picH : 1f;
        PointF[] out = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = new PointF(points[i].getX() * sx, points[i].getY() * sy);
        }
        return out;
    }

    /** Tells the listener on the main thread. */
    private void deliver(final int what, final String text, final PointF[] points) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (what == NO_CAMERA) {
                    listener.cameraNotFound();
                } else if (what == NOT_FOUND) {
                    listener.QRCodeNotFoundOnCamImage();
                } else {
                    listener.onQRCodeRead(text, points);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Shows the last picture on the surface, as a camera preview would. */
    private void drawPicture() {
        SurfaceHolder holder = getHolder();
        if (lastPicture == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(lastPicture, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** The preview pauses while the surface is gone and resumes with it, if it was running. */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (previewBeforeSurfaceLoss) {
            previewBeforeSurfaceLoss = false;
            cameraManager.startPreview();
        }
        drawPicture();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawPicture();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewBeforeSurfaceLoss = cameraManager.isPreviewing();
        cameraManager.stopPreview();
    }
}
