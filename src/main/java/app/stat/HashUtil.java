/*
 * Hashes a string to the hex MD5 of its UTF-8 bytes, and falls back to its String.hashCode when
 * that fails.
 */
package app.stat;

import java.security.MessageDigest;

/**
 * MD5 of a string, as 32 lower-case hex digits.
 */
public class HashUtil {
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two lower-case digits, so the 16 digest bytes give 32.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
