/*
 * Runs a GIF encode of a video and moves the encoder's progress reports onto the main thread.
 * Partial progress reaches the progress view only when it does not go backwards. On completion,
 * the posted work clears the converting flag, finishes the activity and reports a success event.
 * It then hides the progress view and launches VideoEditResultActivity with the output path and
 * type 4.
 */
package app.gif.convert;

import android.content.Context;
import android.os.Bundle;

import app.gif.encode2.EditGifEncoder;
import app.media.bytes.MediaUtils;
import app.util.Logger;
import app.util.MainHandler;

import com.lanvolia.videoeditor.videocreator.module.videos.VideoEditResultActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.common.saving.VideoEditProgressView;

public class GifSaver {

  public interface SaveCallback{

  }

  public static void saveGif(EditGifEncoder encoder, String videoPath, String outputPath,
      boolean[] stop, SaveCallback callback, VideoEditProgressView progressView, Context context, int[] progress) {
    encoder.startEncode(videoPath, outputPath, (current, all) -> {
      Logger.debug("gfcnvrthlpr", "save gif: current = " + current + " all = " + all);
      // Completion is detected only when current equals all. stop[0] is shared with the caller, so
      // the caller can see that the encode ended.
      if(current == all){
        stop[0] = true;
        new MainHandler();
        MainHandler.handler.post(()->{
          if (callback != null) {
            // The cast requires callback to be a GifSaveFinisher; any other SaveCallback
            // implementation throws ClassCastException here.
            GifSaveFinisher finisher = (GifSaveFinisher) callback;
            finisher.finishConvert();
            finisher.activity.finish();

            Bundle bundle = new Bundle();
            bundle.putString("page", "video_to_gif");
            bundle.putString("btn", "video_to_gif");
            MediaUtils.reportEvent("success", bundle);
          }

          progressView.hide();

          VideoEditResultActivity.launchWithType(context, outputPath, 4);
        });
      }else{
        // progress[0] keeps the highest value already shown. A report of 30 arriving after 40 is
        // dropped, so the bar never moves back.
        if (current < progress[0]) {
          return;
        }
        progress[0] = current;
        Logger.debug("gfcnvrthlpr", "save gif: set progress" + current);
        new MainHandler();
        MainHandler.handler.post(()->progressView.setProgress(current));
      }

    });
    new MainHandler();
    MainHandler.handler.post(progressView::hide);
  }
}
