package app.media.muxer;

/**
 * A muxing engine of the app's own, usable in place of the framework's MediaMuxer (see {@link SafeMuxer}).
 */
public interface MuxerEngine {
    int getTrackCount();
}
