/*
 * Interface with no methods, implemented by SingleThreadGifEncoder.
 */
package app.gif.encode;

public interface GifEncoder {

}
