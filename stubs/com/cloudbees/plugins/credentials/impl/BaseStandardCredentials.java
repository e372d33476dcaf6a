// Stand-in for the Jenkins credentials plug-in (not served here): the base of credentials kinds.
package com.cloudbees.plugins.credentials.impl;

import com.cloudbees.plugins.credentials.CredentialsScope;
import com.cloudbees.plugins.credentials.common.StandardCredentials;

public abstract class BaseStandardCredentials implements StandardCredentials {
    private final String id;
    private final String description;

    /**
     * Scope is discarded here; the credentials plug-in stores it for getScope.
     */
    public BaseStandardCredentials(CredentialsScope scope, String id, String description) {
        this.id = id;
        this.description = description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public abstract static class BaseStandardCredentialsDescriptor {

        public abstract String getDisplayName();
    }
}
