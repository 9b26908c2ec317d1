// Stand-in for the face SDK's (com.sensory) enrolled faces kept in a file.
package com.sensory.smma.enrollment;

import java.io.File;

public class FileEnrollmentStore implements EnrollmentStore {
    private final File file;

    public FileEnrollmentStore(File file) {
        this.file = file;
    }

    @Override
    public boolean exists() {
        return file.isFile();
    }
}
