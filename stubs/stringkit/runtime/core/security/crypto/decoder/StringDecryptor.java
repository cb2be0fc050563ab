package stringkit.runtime.core.security.crypto.decoder;

/**
 * Stand-in for the string-protection runtime that the app's hidden strings go through. Nothing is
 * decoded here: each call returns its first argument (the hidden form) unchanged.
 */
public final class StringDecryptor {
    private StringDecryptor() {}

    public static String decrypt(String value, String key) {
        return value;
    }
}
