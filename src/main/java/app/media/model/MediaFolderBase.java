/*
 * Subclass of the raw MediaFolder type declaring no members.
 */
package app.media.model;

public class MediaFolderBase<T> extends MediaFolder {
}
