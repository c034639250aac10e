/*
 * Declares an empty interface with no methods.
 */
package app.merge.function;

public interface FunctionMarker {
}
