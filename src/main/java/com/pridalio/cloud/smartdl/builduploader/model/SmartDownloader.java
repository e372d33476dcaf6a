/*
 * Lombok bean pairing an app key and a service name with a ToastCredentials object, with accessors
 * and an all-fields constructor.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import com.pridalio.cloud.smartdl.builduploader.credentials.ToastCredentials;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SmartDownloader {

    private String appkey;

    private String serviceName;

    private ToastCredentials toastCredentials;
}
