/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package app.merge.function;

public class HolderMarker {
}
