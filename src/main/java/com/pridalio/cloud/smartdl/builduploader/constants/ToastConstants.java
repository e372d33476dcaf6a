package com.pridalio.cloud.smartdl.builduploader.constants;

/**
 * Key names for a header entry and for its success flag, result code and result message fields.
 */
public class ToastConstants {
    public final static String TOAST_HEADER_NAME = "header";
    public final static String TOAST_HEADER_ISSUCCESSFUL = "isSuccessful";
    public final static String TOAST_HEADER_RESULTCODE = "resultCode";
    public final static String TOAST_HEADER_RESULTMESSAGE = "resultMessage";
}
