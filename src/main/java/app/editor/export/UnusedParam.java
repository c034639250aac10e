/*
 * Declares an empty public class with no fields or methods.
 */
package app.editor.export;

public class UnusedParam {
}
