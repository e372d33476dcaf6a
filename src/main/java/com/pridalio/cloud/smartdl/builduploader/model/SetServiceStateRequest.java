/*
 * Lombok bean carrying one integer service state code, set through its all-fields constructor.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SetServiceStateRequest {

    private int serviceStateCode;
}
