// Stand-in for the Jenkins credentials plug-in (not served here): names the provider that lists a
// credentials class.
package com.cloudbees.plugins.credentials;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NameWith {
    Class<? extends CredentialsNameProvider<?>> value();
}
