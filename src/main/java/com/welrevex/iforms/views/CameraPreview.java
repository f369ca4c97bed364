/*
 * SurfaceView that opens a camera in its constructor through the android.hardware.Camera API and
 * registers for its own surface callbacks. When the surface appears, the camera is bound to it. On
 * each size change the preview is stopped, oriented from the screen rotation, fitted to the
 * parent's size and restarted. Destroying the surface, or calling stop, releases the camera and
 * clears mCamera, so each callback first checks for null, which also covers a failed open.
 */
package com.welrevex.iforms.views;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Camera preview. Opens the given camera when created and shows the image fitted to its
 * container.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    public enum LayoutMode {
        /** The whole preview fits inside the container. */
        FitToParent,
        /** The preview covers the whole container. */
        NoBlank
    }

    private final Activity activity;
    private final LayoutMode layoutMode;
    /**
     * Null after a failed open or after stop, in which case getmCamera returns null.
     */
    private Camera mCamera;

    public CameraPreview(Activity activity, int cameraId, LayoutMode layoutMode) {
        super(activity);
        this.activity = activity;
        this.layoutMode = layoutMode;
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
        getHolder().addCallback(this);
    }

    public Camera getmCamera() {
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null)
            return;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null)
            return;
        mCamera.stopPreview();
        int rotacion = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotation 0 or 180 is the natural orientation; the preview is then turned 90 degrees and
        // its sides swapped for fitting, so 1280x720 is fitted as 720x1280.
        boolean vertical = rotacion == Surface.ROTATION_0 || rotacion == Surface.ROTATION_180;
        mCamera.setDisplayOrientation(vertical ? 90 : 0);
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        if (size != null && getParent() != null) {
            ajustar((ViewGroup) getParent(), vertical ? size.height : size.width, vertical ? size.width : size.height);
        }
        mCamera.startPreview();
    }

    /**
     * Sizes the view to the image's proportions inside the container.
     */
    private void ajustar(ViewGroup contenedor, int anchoImagen, int altoImagen) {
        int ancho = contenedor.getWidth();
        int alto = contenedor.getHeight();
        if (ancho == 0 || alto == 0 || anchoImagen == 0 || altoImagen == 0)
            return;
        float escalaAncho = (float) ancho / anchoImagen;
        float escalaAlto = (float) alto / altoImagen;
        // FitToParent takes the smaller scale and NoBlank the larger. A 720x1280 image in a
        // 1080x1080 container gives scales 1.5 and 0.84, so 607x1080 or 1080x1920.
        float escala = layoutMode == LayoutMode.FitToParent ? Math.min(escalaAncho, escalaAlto) : Math.max(escalaAncho, escalaAlto);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) (anchoImagen * escala);
        params.height = (int) (altoImagen * escala);
        setLayoutParams(params);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
