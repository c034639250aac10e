/*
 * Contract for objects that report an integer position through getPosition.
 */
package app.media.model;

public interface Numbered {

  public int getPosition();
}
