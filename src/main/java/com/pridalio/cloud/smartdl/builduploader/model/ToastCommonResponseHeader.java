/*
 * Pulls the common header object out of a JSON response body and copies its success flag, result
 * code and message into a Lombok bean. The JSON key names come from ToastConstants.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import com.pridalio.cloud.smartdl.builduploader.constants.ToastConstants;

import java.util.Optional;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class ToastCommonResponseHeader {

    private boolean isSuccessful;

    private int resultCode;

    private String resultMessage;

    public static ToastCommonResponseHeader getToastCommonResponseHeader(String httpEntity) throws Exception {

        // The header is read as a string and parsed again below. A null value becomes an exception
        // with a fixed message.
        Optional<String> optSmartDLResponseHeader = Optional.ofNullable(JSONObject.fromObject(httpEntity).getString(ToastConstants.TOAST_HEADER_NAME));

        String smartDLResponseHeader = optSmartDLResponseHeader.orElseThrow(() -> new Exception("Failed to get toast common response header."));

        ToastCommonResponseHeader toastCommonResponseHeader = new ToastCommonResponseHeader();

        // Each field parses the header string anew, so it is parsed three times. Lombok names the
        // setter for the boolean field isSuccessful setSuccessful, dropping the "is" prefix.
        toastCommonResponseHeader.setSuccessful(JSONObject.fromObject(smartDLResponseHeader).getBoolean(ToastConstants.TOAST_HEADER_ISSUCCESSFUL));
        toastCommonResponseHeader.setResultCode(JSONObject.fromObject(smartDLResponseHeader).getInt(ToastConstants.TOAST_HEADER_RESULTCODE));
        toastCommonResponseHeader.setResultMessage(JSONObject.fromObject(smartDLResponseHeader).getString(ToastConstants.TOAST_HEADER_RESULTMESSAGE));

        return toastCommonResponseHeader;
    }
}
