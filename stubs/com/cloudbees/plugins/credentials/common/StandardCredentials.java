// Stand-in for the Jenkins credentials plug-in (not served here): credentials with an id and a
// description.
package com.cloudbees.plugins.credentials.common;

public interface StandardCredentials {

    String getId();

    String getDescription();
}
