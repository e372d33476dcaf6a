package com.pridalio.cloud.smartdl.builduploader.credentials;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cloudbees.plugins.credentials.CredentialsNameProvider;
import com.cloudbees.plugins.credentials.CredentialsScope;

import org.junit.jupiter.api.Test;

class ToastCredentialsNameProviderTest {

    private static String listedName(String description) {
        // Goes through the credentials name lookup, which finds the provider from the class's
        // @NameWith.
        return CredentialsNameProvider.name(new ToastCredentialsImpl(CredentialsScope.GLOBAL, "id", "user", "key", "secret", description));
    }

    @Test
    void listsUserIdWithTheDescriptionWhenThereIsOne() {
        assertEquals("user/*toast* (deploy key)", listedName(" deploy key "));
        assertEquals("user/*toast*", listedName("  "));
        assertEquals("user/*toast*", listedName(null));
    }
}
