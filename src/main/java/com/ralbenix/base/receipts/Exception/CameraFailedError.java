/*
 * A checked exception whose message is the caller-supplied description.
 */
package com.ralbenix.base.receipts.Exception;

public class CameraFailedError extends Exception {
    public CameraFailedError(String description) {
        super(description);
    }
}
