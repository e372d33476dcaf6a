/*
 * Pairs numeric resource state codes with lowercase state names. Codes are grouped by thousands: 0
 * means not registered, the 1000s cover resource upload, the 2000s build, and the 3000s deploy. In
 * each group, complete, fail and in-progress end in 0, 1 and 2.
 */
package com.pridalio.cloud.smartdl.builduploader.model;

public enum ResourceStateCode {

    RESOURCE_NOT_REGISTER(0, "resource_not_register"),

    UPLOAD_COMPLETE(1000, "upload_complete"),

    UPLOAD_FAIL(1001, "upload_fail"),

    RESOURCE_UPLOADING(1002, "resource_uploading"),

    BUILD_COMPLETE(2000, "build_complete"),

    BUILD_FAIL(2001, "build_fail"),

    BUILD_UPLOADING(2002, "build_uploading"),

    DEPLOY_COMPLETE(3000, "deploy_complete"),

    DEPLOY_FAIL(3001, "deploy_fail"),

    DEPLOYING(3002, "deploying");

    private String state;

    private int code;

    ResourceStateCode(int code, String state) {
        this.code = code;
        this.state = state;
    }

    public String getState() {
        return this.state;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Scans every constant in order. For example, 2001 returns "build_fail", while a code with no
     * constant, such as 5, falls through to an empty string rather than an error.
     */
    public static String getState(int stateCode) {

        for (ResourceStateCode resourceStateCode: values()) {

            if (stateCode == resourceStateCode.getCode()) {

                return resourceStateCode.getState();
            }
        }
        return "";
    }
}
