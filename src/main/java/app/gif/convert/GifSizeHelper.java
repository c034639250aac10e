/*
 * Picks the GIF output size: the video is scaled so its shorter side becomes 320 or 240 pixels,
 * keeping the aspect ratio. Both sides are then rounded down to multiples of 4.
 */
package app.gif.convert;

import android.util.Pair;

import app.util.Logger;

import java.util.LinkedList;

public class GifSizeHelper {

  /**
   * Cleared and refilled on every computeGifSize call, so its contents are only meaningful during
   * one call.
   */
  public static LinkedList<Integer> sizeOptions;

  static {
    sizeOptions = new LinkedList<>();
  }

  public static Pair<Integer, Integer> computeGifSize(int videoWidth, int videoHeight){
    // candidate sizes for the shorter side, largest first
    sizeOptions.clear();
    Logger.debug("GifSizeHelper", "request size:" + videoWidth + "/"+videoHeight);
    boolean isVertical = videoHeight > videoWidth;
    int choose = 0;
    sizeOptions.add(320);
    sizeOptions.add(240);
    if(isVertical){
      for(int i = 0; i<sizeOptions.size(); i++){
        int val = sizeOptions.get(i);
        // The first option not larger than the width wins: width 400 picks 320, and width 300
        // picks 240.
        if(videoWidth >= val){
          choose = val;
          break;
        }
      }
      // At or below the smallest option the side is forced to 240. A 200-wide video finds no
      // option in the loop and is scaled up to 240.
      if(videoWidth <= sizeOptions.getLast()){
        choose = sizeOptions.getLast();
      }
      // Example, 720x1280 portrait: 320 is chosen, the height becomes 1280*320/720 = 568 by
      // integer division, and the width becomes 320.
      videoHeight = videoHeight * choose / videoWidth;
      videoWidth = choose;
    }else{
      for(int i = 0; i<sizeOptions.size(); i++){
        int val = sizeOptions.get(i);
        if(videoHeight >= val){
          choose = val;
          break;
        }
      }
      if(videoHeight <= sizeOptions.getLast()){
        choose = sizeOptions.getLast();
      }
      videoWidth = videoWidth * choose / videoHeight;
      videoHeight = choose;
    }

    // both dimensions are rounded down to multiples of 4
    videoWidth = videoWidth / 4 * 4;
    // Example, 1000x750 landscape: 320 is chosen, the width becomes 1000*320/750 = 426, and
    // rounding gives 424x320.
    videoHeight = videoHeight / 4 * 4;
    Logger.debug("GifSizeHelper", "final gif size:" + videoWidth + "/" + videoHeight);
    return new Pair<>(videoWidth, videoHeight);
  }

}
