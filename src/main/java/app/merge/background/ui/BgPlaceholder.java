/*
 * Empty class with no fields or methods, so it holds no state.
 */
package app.merge.background.ui;

public class BgPlaceholder {
}
