/*
 * An IOException subtype that carries only a message, so handlers of IOException also catch it.
 */
package com.pridalio.cloud.smartdl.builduploader.exception;

import java.io.IOException;

public class CABException extends IOException {
    public CABException(String message) {
        super(message);
    }
}
