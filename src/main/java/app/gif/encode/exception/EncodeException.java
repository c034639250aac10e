package app.gif.encode.exception;

/**
 * A GIF frame could not be encoded.
 */
public class EncodeException extends RuntimeException {
    public EncodeException(String message) {
        super(message);
    }
}
