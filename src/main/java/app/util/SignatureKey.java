package app.util;

import com.bumptech.glide.load.Key;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide cache signature made from a string (e.g. a path plus a frame time), so that each
 * distinct string gets its own cached image.
 */
public class SignatureKey implements Key {
    public final String value;

    public SignatureKey(String value) {
        this.value = value;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(String.valueOf(value).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignatureKey && String.valueOf(value).equals(String.valueOf(((SignatureKey) o).value));
    }

    @Override
    public int hashCode() {
        return String.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return "SignatureKey{" + value + "}";
    }
}
