/*
 * Groups an account, an origin container name and its token. Lombok supplies accessors and an
 * all-fields constructor, while toString is written by hand.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ObjectStorage {

    private String account;

    private String originContainerName;

    private ObjectStorageToken objectStorageToken;

    @Override
    public String toString() {
        // The token's toString is called directly, so a null token makes this throw
        // NullPointerException.
        return "ObjectStorage{" +
                "account='" + account + '\'' +
                ", originContainerName='" + originContainerName + '\'' +
                ", objectStorageToken=" + objectStorageToken.toString() +
                '}';
    }
}
