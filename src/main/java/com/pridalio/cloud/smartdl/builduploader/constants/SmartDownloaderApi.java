/*
 * Each constant pairs an HTTP method with a request path that already carries the caller query
 * parameter. Interface fields are implicitly public, static and final.
 */
package com.pridalio.cloud.smartdl.builduploader.constants;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public interface SmartDownloaderApi {
    Pair<String, String> getObjectStorageInfo = new ImmutablePair<String, String>("GET", "/object-storage/storage-info?caller=PLUGIN");
    Pair<String, String> changeServiceState = new ImmutablePair<String, String>("PUT", "/service-state?caller=PLUGIN");
    Pair<String, String> getUploadIngoreFileList = new ImmutablePair<String, String>("GET", "/upload/ignore?caller=PLUGIN");
}
