// Stand-in for the face SDK's (com.sensory) camera preview view: shows the given camera's preview.
package com.sensory.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView {

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(Camera camera, Camera.CameraInfo info) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(getHolder());
            } catch (Exception e) {
                android.util.Log.e("CameraPreview", "setPreviewDisplay failed", e);
            }
        }
    }
}
