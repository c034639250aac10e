/*
 * GifSaver casts its callback to this class to reach the activity. finishConvert clears the
 * activity's converting flag through GifConvertActivity.setConverting.
 */
package app.gif.convert;

import com.lanvolia.videoeditor.videocreator.module.gifconvert.GifConvertActivity;

public class GifSaveFinisher implements GifSaver.SaveCallback{

  public final GifConvertActivity activity;

  public GifSaveFinisher(GifConvertActivity activity) {
    this.activity = activity;
  }

  public void finishConvert() {
    GifConvertActivity.setConverting(activity, false);
  }
}
