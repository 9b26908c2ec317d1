/*
 * Checked exception carrying a message about a failed file operation.
 */
package com.talletia.heartyservice.privacy;

public class FileOperationException extends Exception {

    public FileOperationException(String detailMessage) {
        super(detailMessage);
    }
}
