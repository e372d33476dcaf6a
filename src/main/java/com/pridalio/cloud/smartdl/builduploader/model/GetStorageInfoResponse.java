/*
 * Storage-info reply from Smart Downloader: result header, Object Storage token and expiry,
 * account, and origin container.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import lombok.Data;

@Data
public class GetStorageInfoResponse {

    private ToastCommonResponseHeader header;

    private String tokenId;

    private String expireTime;

    private String account;

    private String originContainerName;
}
