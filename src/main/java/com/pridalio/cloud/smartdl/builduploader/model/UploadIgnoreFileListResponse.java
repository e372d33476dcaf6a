/*
 * Carries a response's common header alongside a list of file names, filled and read through plain
 * getters and setters.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import java.util.List;

import lombok.Data;

@Data
public class UploadIgnoreFileListResponse {

    private ToastCommonResponseHeader header;
    /**
     * This stays null until set; nothing here supplies an empty default list.
     */
    private List<String> fileList;
}
