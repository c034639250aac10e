package app.stat;

/**
 * A store an HTTP task keeps its per-URL state in.
 */
public abstract class CodecWrapper {
}
