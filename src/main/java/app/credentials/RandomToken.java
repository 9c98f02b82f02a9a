/*
 * generate returns 16 bytes from one shared SecureRandom as unpadded, URL-safe Base64 on one line,
 * which is always 22 characters.
 */
package app.credentials;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class RandomToken {
    private static final SecureRandom random = new SecureRandom();

    public static String generate() {
        final byte[] buffer = new byte[16];
        random.nextBytes(buffer);
        return Base64.encodeToString(buffer, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
