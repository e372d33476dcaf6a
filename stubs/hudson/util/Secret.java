// Stand-in for Jenkins core (not served here): a secret value kept apart from plain strings.
package hudson.util;

public final class Secret {
    private final String value;

    private Secret(String value) {
        this.value = value;
    }

    public static Secret fromString(String data) {
        return new Secret(data == null ? "" : data);
    }

    public static String toString(Secret secret) {
        return secret == null ? "" : secret.value;
    }
}
