package app.media.loader;

import app.media.model.MediaItem;

/**
 * 媒体资源。
 *
 */
public interface MediaSource<R extends MediaItem> {
}
