// Stand-in for the face SDK's (com.sensory) authentication settings, which make the recognizer.
package com.sensory.smma.param;

import android.content.Context;
import android.hardware.Camera;

import com.sensory.smma.MultiAuthenticator;
import com.sensory.smma.enrollment.EnrollmentStore;

import java.io.File;

public class AuthParams {
    private EnrollmentStore enrollmentStore;
    private int modes;
    private boolean liveness;
    private File logDir;

    public AuthParams(Context context) {
    }

    public static File getDefaultEnrollPath(Context context) {
        return new File(context.getFilesDir(), "enroll");
    }

    /**
     * Describes the camera frames: preview width, height and rotation.
     */
    public static int[] makeImageDescriptor(Camera camera, int imageRotation) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new int[]{size.width, size.height, imageRotation};
    }

    public void setEnrollmentStore(EnrollmentStore enrollmentStore) {
        this.enrollmentStore = enrollmentStore;
    }

    public void setModes(int modes) {
        this.modes = modes;
    }

    public void setLiveness(boolean liveness) {
        this.liveness = liveness;
    }

    public void setLogDir(File logDir) {
        this.logDir = logDir;
    }

    public MultiAuthenticator makeRecognizer() throws Exception {
        if (enrollmentStore == null || !enrollmentStore.exists()) {
            throw new IllegalStateException("no enrollments");
        }
        return new MultiAuthenticator(this);
    }
}
