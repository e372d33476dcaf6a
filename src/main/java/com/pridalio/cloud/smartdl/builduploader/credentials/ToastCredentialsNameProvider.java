package com.pridalio.cloud.smartdl.builduploader.credentials;

import com.cloudbees.plugins.credentials.CredentialsNameProvider;

import edu.umd.cs.findbugs.annotations.NonNull;

import hudson.Util;

public class ToastCredentialsNameProvider extends CredentialsNameProvider<ToastCredentials> {

    @Override
    @NonNull
    public String getName(@NonNull ToastCredentials c) {
        // fixEmptyAndTrim turns a blank or null description into null, so no empty parentheses are
        // added.
        String description = Util.fixEmptyAndTrim(c.getDescription());
        return c.getToastUserId() + "/*toast*" + (description != null ? " (" + description + ")" : "");
    }
}
