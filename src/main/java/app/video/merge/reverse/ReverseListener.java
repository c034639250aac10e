/*
 * Receives a finished reversed video file and passes its path and a freshly measured duration back
 * to the owning ReverseTask.
 */
package app.video.merge.reverse;

import app.core.storage.task.ActionConsumer;
import app.core.storage.task.ErrorHandler;
import app.util.VideoUtils;
import video.reverse.VideoReverser;

import java.util.concurrent.TimeUnit;

// Listener for video reverse
public class ReverseListener implements VideoReverser.CompletionListener {
    public final ReverseTask owner;

    public ReverseListener(ReverseTask owner) {
        this.owner = owner;
    }

    @Override
    public void onFileReady(String outputPath, long reversedDuration) {
        // on reversed done
        Runnable mainTask = () -> {
            long duration = VideoUtils.getVideoDuration(outputPath);
            ReverseTask.onReverseDone(owner, outputPath, duration);
        };

        Integer data = 1;
        // The file is handled about 100 ms later on the computation scheduler, so the duration is
        // read away from the calling thread; errors go to the shared error handler.
        io.reactivex.Observable.just(data)
        .observeOn(io.reactivex.schedulers.Schedulers.computation())
        .delay(100L, TimeUnit.MILLISECONDS)
        .subscribe(new ActionConsumer(mainTask), ErrorHandler.INSTANCE);
    }
}
