/*
 * Object Storage domain address and API version, held as Lombok data with both constructors.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ObjectStorageProperties {

    private String domainAddress;

    private String version;
}
