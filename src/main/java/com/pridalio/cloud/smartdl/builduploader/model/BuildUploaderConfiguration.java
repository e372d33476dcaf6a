/*
 * Holds the uploader's four property groups. Lombok generates accessors, equals, hashCode,
 * toString, and both no-argument and all-fields constructors.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuildUploaderConfiguration {

    private CABProperties cab;

    private ObjectStorageProperties objectstorage;

    private SmartDownloaderProperties smartdownloader;

    private LogNCrashProperties logncrash;
}
