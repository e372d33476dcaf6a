// Stand-in for the Jenkins credentials plug-in (not served here): where credentials are visible.
package com.cloudbees.plugins.credentials;

public enum CredentialsScope {
    GLOBAL
}
