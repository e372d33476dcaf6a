/*
 * Holds global plugin values: the configuration resource name, a timestamp pattern, and a version
 * that is written once and read anywhere.
 */
package com.pridalio.cloud.smartdl.builduploader.constants;

public class BuildUploaderConstants {
	private static String VERSION = null;
	public static String DEFAULT_LOCAL_VERSION = "1.0.0";

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Synchronized so that only one caller can set the value. Passing null leaves VERSION null, so
	 * a later call can still set it.
	 */
	public static synchronized void setVersion(String buildUploaderVerion) {
		if (VERSION == null)
			BuildUploaderConstants.VERSION = buildUploaderVerion;
	}

	/**
	 * The pattern gives a 14-digit timestamp with fields running from the year down to the second.
	 */
	public static final String CONFIGURATION_FILE = "builduploader.yaml"; // Configuration
																			// YAML
	public static final String TIME_FORMATTER = "yyyyMMddHHmmss";
}
