package app.media.mp4.writer;

/**
 * The writer side a {@link Mp4Muxer.MuxerHandler} serves: batches of samples of one track are handed to the
 * handler thread and written there in order.
 */
public interface MuxerLooper {
}
