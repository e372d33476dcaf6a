// Stand-in for the Jenkins credentials plug-in (not served here): the store of global credentials.
package com.cloudbees.plugins.credentials;

import com.cloudbees.plugins.credentials.common.StandardCredentials;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemCredentialsProvider {
    private static final SystemCredentialsProvider INSTANCE = new SystemCredentialsProvider();

    private final List<StandardCredentials> credentials = new CopyOnWriteArrayList<>();

    public static SystemCredentialsProvider getInstance() {
        return INSTANCE;
    }

    public List<StandardCredentials> getCredentials() {
        return credentials;
    }
}
