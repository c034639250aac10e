/*
 * Receives the scanned audio grouped into media folders once loading finishes.
 */
package app.media.scan;

import app.media.model.MediaFolder;
import app.media.model.MediaItem;

import java.util.List;

/**
 * Audio扫描回调接口
 *
 */
public interface MusicScanCallback<R extends MediaItem> {

    void onMusicLoaded(List<MediaFolder<R>> mediaFolders);

}
