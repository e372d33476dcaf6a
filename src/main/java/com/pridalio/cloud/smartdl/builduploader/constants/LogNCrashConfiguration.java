/*
 * Fixed source and type labels that go with each log entry.
 */
package com.pridalio.cloud.smartdl.builduploader.constants;

public class LogNCrashConfiguration {
	public static final String LOG_SOURCE = "jenkins-plugin";
	public static final String LOG_TYPE = "http-RestAPI";
}
