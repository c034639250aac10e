package app.media.loader;

/**
 * 标记所有的加载器。
 */
public interface AudioLoaderMarker {

}
