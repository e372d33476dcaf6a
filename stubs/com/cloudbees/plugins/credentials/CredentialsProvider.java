// Stand-in for the Jenkins credentials plug-in (not served here): finds stored credentials by id.
package com.cloudbees.plugins.credentials;

import com.cloudbees.plugins.credentials.common.StandardCredentials;

import hudson.model.Run;

public class CredentialsProvider {

    public static <C extends StandardCredentials> C findCredentialById(String id, Class<C> type, Run<?, ?> run) {
        for (StandardCredentials credentials : SystemCredentialsProvider.getInstance().getCredentials()) {
            if (credentials.getId().equals(id) && type.isInstance(credentials)) {
                return type.cast(credentials);
            }
        }
        return null;
    }
}
