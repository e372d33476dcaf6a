// Stand-in for the Jenkins credentials plug-in (not served here): the name credentials are listed
// under, given by the provider their class names with @NameWith.
package com.cloudbees.plugins.credentials;

import com.cloudbees.plugins.credentials.common.StandardCredentials;

public abstract class CredentialsNameProvider<C extends StandardCredentials> {

    public abstract String getName(C credentials);

    @SuppressWarnings("unchecked")
    public static String name(StandardCredentials credentials) {
        try {
            Class<?> provider = credentials.getClass().getAnnotation(NameWith.class).value();
            return ((CredentialsNameProvider<StandardCredentials>) provider.getDeclaredConstructor().newInstance()).getName(credentials);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
