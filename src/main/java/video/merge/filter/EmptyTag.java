/*
 * Empty type with no members; the view holders always receive null for it.
 */
package video.merge.filter;

public class EmptyTag {
}
