package app.media.codec;

/**
 * The codec back end the engine uses: the one {@link EncoderSelector} every encoder is looked up through.
 */
public interface BackendRegistry extends ConfigLoader {
    BackendRegistry INSTANCE = new EncoderSelector();
    ConfigLoader selector = INSTANCE;
    ConfigLoader encoderSelector = INSTANCE;
}
