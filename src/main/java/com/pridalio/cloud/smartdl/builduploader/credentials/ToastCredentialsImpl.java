/*
 * Stores a user id, access key id and secret key as a Jenkins credential, labelled through
 * ToastCredentialsNameProvider. Jenkins builds instances from the credential form and lists the
 * kind through the nested descriptor.
 */
package com.pridalio.cloud.smartdl.builduploader.credentials;

import com.cloudbees.plugins.credentials.CredentialsScope;
import com.cloudbees.plugins.credentials.NameWith;
import com.cloudbees.plugins.credentials.impl.BaseStandardCredentials;

import hudson.Extension;
import hudson.util.Secret;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.kohsuke.stapler.DataBoundConstructor;

@NameWith(ToastCredentialsNameProvider.class)
public class ToastCredentialsImpl extends BaseStandardCredentials implements ToastCredentials {
	
    @Nonnull
	private final String toastUserId;

    @Nonnull
    private final String toastAccessKeyId;

    @Nonnull
    private final Secret toastSecretKey;

    /**
     * Stapler binds the form fields to these parameters by name. A null scope or id is passed on
     * to the base class to resolve.
     */
    @DataBoundConstructor
    public ToastCredentialsImpl(@CheckForNull CredentialsScope scope,
                                           @CheckForNull String id,
                                           @Nonnull String toastUserId,
                                           @Nonnull String toastAccessKeyId,
                                           @Nonnull String toastSecretKey,
                                           @CheckForNull String description) {
        super(scope, id, description);
        this.toastUserId = toastUserId;
        this.toastAccessKeyId = toastAccessKeyId;
        // The plain key text is wrapped in a Secret at construction time. Only the Secret is kept,
        // so the key is not held in a String field.
        this.toastSecretKey = Secret.fromString(toastSecretKey);
    }

    @Override
    @Nonnull
    public String getToastUserId() {
        return this.toastUserId;
    }
    
    @Override
    @Nonnull
    public String getToastAccessKeyId() {
        return this.toastAccessKeyId;
    }

    @Override
    @Nonnull
    public Secret getToastSecretKey() throws IOException, InterruptedException {
        return this.toastSecretKey;
    }
    
    @Extension
    public static class DescriptorImpl extends BaseStandardCredentialsDescriptor {

        @Override
        public String getDisplayName() {
            return "Toast Credentials";
        }
    }
}
