/*
 * Declares an empty generic interface with no methods to implement.
 */
package app.editor.timeline;

public interface Callback<T> {}
