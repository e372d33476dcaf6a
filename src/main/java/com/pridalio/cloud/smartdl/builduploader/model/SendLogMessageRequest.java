/*
 * Lombok data for one LogNCrash log message: project name and version, log version, body, source
 * and type.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import lombok.Data;

@Data
public class SendLogMessageRequest {

    private String projectName;

    private String projectVersion;

    private String logVersion;

    private String body;

    private String logSource;

    private String logType;
}
