/*
 * Opens the first camera whose facing matches the request and sets the supported preview size
 * closest to the requested width and height. It also works out, from the camera's mounting
 * orientation and the display rotation, how many degrees its frames are turned. A second method
 * sizes a byte array for one frame from the camera's current preview size and format. The caller
 * gets the opened Camera back.
 */
package com.talletia.faceverify;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.WindowManager;

/**
 * Opens the camera facing a given way with the preview size nearest the one asked for, and works
 * out how its frames are rotated against the display.
 */
public class CameraFactory {

    /**
     * What getCameraInstance returns: the opened camera, its info, and the frame rotation in
     * degrees, always 0 to 359.
     */
    public static class CameraInstance {
        public final Camera camera;
        public final Camera.CameraInfo info;
        public final int imageRotation;

        CameraInstance(Camera camera, Camera.CameraInfo info, int imageRotation) {
            this.camera = camera;
            this.info = info;
            this.imageRotation = imageRotation;
        }
    }

    /**
     * Throws when there is no such camera or it can't be opened.
     */
    public static CameraInstance getCameraInstance(Context context, int facing, int width, int height) {
        // Only the first camera with a matching facing is opened; later matches are never tried.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                continue;
            }
            Camera camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                // Closeness is the sum of the width and height differences. For a 640x480 request,
                // 720x480 scores 80 and 640x360 scores 120, so 720x480 wins. With a strict
                // comparison, ties keep the size listed first.
                if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
                        < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                    best = size;
                }
            }
            // If the camera lists no preview sizes, its parameters are left unchanged.
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
                camera.setParameters(params);
            }
            // getRotation gives 0 to 3, so multiplying by 90 yields 0, 90, 180 or 270 degrees.
            int displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() * 90;
            // Front cameras add the display rotation and back cameras subtract it. For example, a
            // back camera at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0. A front
            // camera at 270 with the display at 90 gives (270 + 90) % 360 = 0.
            int imageRotation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (info.orientation + displayRotation) % 360
                    : (info.orientation - displayRotation + 360) % 360;
            return new CameraInstance(camera, info, imageRotation);
        }
        // Also reached on a device with no cameras at all.
        throw new IllegalStateException("no camera facing " + facing);
    }

    /**
     * A buffer that holds one preview frame.
     */
    public static byte[] makePreviewCallbackBuffer(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = params.getPreviewSize();
        // Bytes are width × height × bits per pixel / 8; a 640x480 preview in a 12-bit format
        // needs 640 * 480 * 12 / 8 = 460800.
        return new byte[size.width * size.height * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8];
    }
}
