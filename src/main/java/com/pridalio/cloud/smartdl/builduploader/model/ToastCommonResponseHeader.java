package com.pridalio.cloud.smartdl.builduploader.model;

import java.util.Optional;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class ToastCommonResponseHeader {

    private boolean isSuccessful;

    private int resultCode;

    private String resultMessage;

    public static ToastCommonResponseHeader getToastCommonResponseHeader(String httpEntity) throws Exception {

        Optional<String> optSmartDLResponseHeader = Optional.ofNullable(JSONObject.fromObject(httpEntity).getString("header"));

        String smartDLResponseHeader = optSmartDLResponseHeader.orElseThrow(() -> new Exception("Failed to get toast common response header."));

        ToastCommonResponseHeader toastCommonResponseHeader = new ToastCommonResponseHeader();

        toastCommonResponseHeader.setSuccessful(JSONObject.fromObject(smartDLResponseHeader).getBoolean("isSuccessful"));
        toastCommonResponseHeader.setResultCode(JSONObject.fromObject(smartDLResponseHeader).getInt("resultCode"));
        toastCommonResponseHeader.setResultMessage(JSONObject.fromObject(smartDLResponseHeader).getString("resultMessage"));

        return toastCommonResponseHeader;
    }
}
