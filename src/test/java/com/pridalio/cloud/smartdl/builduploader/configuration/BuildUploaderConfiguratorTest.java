/*
 * Runs configure once, then checks that the static getters return the shipped settings for CAB,
 * Object Storage, Smart Downloader and LogNCrash, and that the version is the default local one.
 */
package com.pridalio.cloud.smartdl.builduploader.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pridalio.cloud.smartdl.builduploader.constants.BuildUploaderConstants;

import org.junit.jupiter.api.Test;

class BuildUploaderConfiguratorTest {

    @Test
    void startLoadsTheShippedSettings() throws Exception {
        // The static getters are read only after configure has run.
        new BuildUploaderConfigurator().configure();

        assertEquals("auth", BuildUploaderConfigurator.getCabProperties().getServiceName());
        assertEquals("http://localhost:18089/objectstorage", BuildUploaderConfigurator.getObjectStorageProperties().getDomainAddress());
        assertEquals("smartdl", BuildUploaderConfigurator.getSmartDownloaderProperties().getServiceName());
        assertEquals("builduploader", BuildUploaderConfigurator.getLogNCrashProperties().getAppkey());
        assertEquals(BuildUploaderConstants.DEFAULT_LOCAL_VERSION, BuildUploaderConstants.getVersion());
    }
}
