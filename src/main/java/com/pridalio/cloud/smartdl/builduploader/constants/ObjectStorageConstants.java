/*
 * Limits, header names, a status code and other fixed values used for object storage requests.
 */
package com.pridalio.cloud.smartdl.builduploader.constants;

public class ObjectStorageConstants {
    public final static String CONTAINER_DELIMITER = "_";

    /**
     * The L on the last factor matters. 5*1024*1024 is computed as an int, 5242880, and
     * multiplying by 1024L promotes it to a long, 5368709120. With int-only math the product would
     * overflow.
     */
    public final static long MAXIMUM_UPLOAD_FILE_SIZE = 5 * 1024 * 1024 * 1024L; //5(GB)
    public final static long MAXIMUM_UPLOAD_FOLDER_SIZE = 5 * 1024 * 1024 * 1024L; //5(GB)

    public static final int TOKEN_EXPIRE_CHECK_TIME = 10;

    public final static String DEFAULT_URL_ENCODE_CHARSET = "UTF-8";
    public final static int OBJECT_STORAGE_OBJECT_MAX_COUNT = 10000;

    public final static String OBJECT_STORAGE_OBJECT_NAME_KEY = "name";
    public final static String OBJECT_STORAGE_CONTAINER_OBJECT_COUNT_HEADER = "X-Container-Object-Count";
    public final static String OBJECT_STORAGE_AUTH_TOKEN_HEADER = "X-Auth-Token";
    /**
     * 204 is the HTTP No Content status. Only this status counts as a successful delete.
     */
    public final static int OBJECT_STORAGE_DELETE_SUCCESS_CODE = 204;
}
