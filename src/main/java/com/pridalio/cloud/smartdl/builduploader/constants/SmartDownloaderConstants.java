package com.pridalio.cloud.smartdl.builduploader.constants;

/**
 * Compile-time string constants: an identifier, three word tokens and an external API version
 * label.
 */
public class SmartDownloaderConstants {
	public final static String SMARTDL_PRODUCT_ID = "LulkgVLX";

	public final static String APPKEY_DELIMETER = "appkeys";
	public final static String SERVICE_DELIMETER = "services";
	public final static String EXTERNAL_DELIMETER = "external";

	public final static String EXTERNAL_API_VERSION = "v2.0";

}
