// Stand-in for the face SDK's (com.sensory) store of enrolled faces.
package com.sensory.smma.enrollment;

public interface EnrollmentStore {

    boolean exists();
}
