/*
 * Holds an access key ID and a Secret-wrapped secret key as an immutable pair with
 * Lombok-generated accessors; the no-argument constructor fills both with empty values.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import hudson.util.Secret;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"accessKeyId", "secretKey"})))
@SuppressWarnings("unused")
public class ToastCredential {
    private final String accessKeyId;
    private final Secret secretKey;

    public ToastCredential() {
        accessKeyId = "";
        secretKey = Secret.fromString("");
    }
}
