/*
 * Shows the camera's live image on this SurfaceView and picks the picture size for later shots.
 * When the surface is created it chooses the largest supported picture size, records whether that
 * size is over the pixel limit, turns the preview 90 degrees, binds the camera to the surface,
 * starts the preview and then notifies the listener. When the surface changes, the preview is
 * stopped and restarted on the holder; when it is destroyed nothing happens here, because opening
 * and releasing the camera belong to the caller. The compress flag is only set by surfaceCreated,
 * so read it after the listener has fired.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raldeno.android.helpers.LogHelper;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview. It takes the largest picture size the camera offers; pictures larger
 * than MAX_PIXELS_UNCOMPRESSED are to be compressed before upload.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Limit on width times height. For example, 1920x1080 gives 2,073,600 and is flagged for
     * compression, while 1600x1200 gives 1,920,000 and is not.
     */
    private static final int MAX_PIXELS_UNCOMPRESSED = 2000000;

    private final Camera camera;
    private SurfaceInitializeListener surfaceInitializeListener;
    /**
     * Stays false when the camera is null or reports no picture sizes, because only surfaceCreated
     * writes it.
     */
    private boolean shouldCompressImage;

    /**
     * camera may be null when it could not be opened; the preview then stays empty and the listener
     * is not called.
     */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Registering this view as the holder's callback is what drives the surfaceCreated,
        // surfaceChanged and surfaceDestroyed calls below.
        getHolder().addCallback(this);
    }

    public void setSurfaceInitializeListener(SurfaceInitializeListener surfaceInitializeListener) {
        this.surfaceInitializeListener = surfaceInitializeListener;
    }

    public boolean isShouldCompressImage() {
        return shouldCompressImage;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // The chosen size only takes effect once the changed Parameters object is handed back
            // through setParameters.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size pictureSize = getLargestSize(parameters.getSupportedPictureSizes());
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                camera.setParameters(parameters);
                shouldCompressImage = pictureSize.width * pictureSize.height > MAX_PIXELS_UNCOMPRESSED;
            }
            // Rotates only the preview display; JPEG pictures taken later are not rotated by this
            // call.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // The listener hears only of a preview that started without an IOException; a failure
            // is just logged, and the listener is never called.
            if (surfaceInitializeListener != null) {
                surfaceInitializeListener.cameraPreviewInitialized();
            }
        } catch (IOException e) {
            LogHelper.printInfoMsg("Camera preview failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged can arrive while there is no surface, and then there is nothing to
        // restart.
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        // The preview is restarted on the changed surface.
        try {
            // The preview is stopped before the display is set again, so the camera is not
            // streaming while the surface is swapped.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogHelper.printInfoMsg("Camera preview restart failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity stops and releases the camera.
    }

    /**
     * Keeps the entry with the largest width*height, and the first one on a tie because the
     * comparison is strict. For example, 640x480 (307,200) followed by 1280x720 (921,600) yields
     * 1280x720. A null or empty list gives null, and surfaceCreated then leaves the picture size
     * unchanged.
     */
    private static Camera.Size getLargestSize(List<Camera.Size> sizes) {
        Camera.Size largest = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (largest == null || size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
        }
        return largest;
    }

    public interface SurfaceInitializeListener {
        void cameraPreviewInitialized();
    }
}
