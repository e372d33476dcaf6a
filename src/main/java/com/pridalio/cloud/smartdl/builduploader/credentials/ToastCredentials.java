/*
 * Extends the credentials plugin's StandardCredentials with a user id, an access key id and a
 * secret key held as a Secret.
 */
package com.pridalio.cloud.smartdl.builduploader.credentials;

import com.cloudbees.plugins.credentials.common.StandardCredentials;

import hudson.util.Secret;

import java.io.IOException;

public interface ToastCredentials extends StandardCredentials {

	String getToastUserId();

	String getToastAccessKeyId();

	Secret getToastSecretKey() throws IOException, InterruptedException;
}
