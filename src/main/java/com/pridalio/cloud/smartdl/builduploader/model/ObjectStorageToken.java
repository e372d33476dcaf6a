/*
 * Keeps a token with its expiry both as the given text and as a parsed LocalDateTime, filled by
 * the constructor.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.Data;

@Data
public class ObjectStorageToken {

    private String token;

    private String tokenExpireTime;

    private LocalDateTime tokenExpireLocalDateTime;

    public ObjectStorageToken(String token, String tokenExpireTime) {

        this.token = token;
        this.tokenExpireTime = tokenExpireTime;
        // The last character of the expiry text is dropped before the rest is parsed as an ISO
        // local date-time. Text that does not then parse, or an empty string, makes the
        // constructor throw.
        this.tokenExpireLocalDateTime =
                LocalDateTime.parse(tokenExpireTime.substring(0, tokenExpireTime.length() - 1), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }
}
