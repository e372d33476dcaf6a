/*
 * An IOException subtype that takes a message, with an optional cause that keeps the underlying
 * failure in the stack trace.
 */
package com.pridalio.cloud.smartdl.builduploader.exception;

import java.io.IOException;

public class SmartDownloaderException extends IOException {
    public SmartDownloaderException(String message) {
        super(message);
    }

    public SmartDownloaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
