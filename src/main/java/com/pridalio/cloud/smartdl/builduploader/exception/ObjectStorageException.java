/*
 * An IOException with a message, so BuildUploader's IOException handler also covers Object Storage
 * failures.
 */
package com.pridalio.cloud.smartdl.builduploader.exception;

import java.io.IOException;

public class ObjectStorageException extends IOException {
    public ObjectStorageException(String message) {
        super(message);
    }
}
