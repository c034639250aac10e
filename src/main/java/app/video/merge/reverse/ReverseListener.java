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
            // The duration is measured from the finished output file and passed with the path to
            // onReverseDone.
            long duration = VideoUtils.getVideoDuration(outputPath);
            ReverseTask.onReverseDone(owner, outputPath, duration);
        };

        Integer data = 1;
        e.a.b_2.a(data)
        .a(e.a.g.b_2.a())
        .a(100L, TimeUnit.MILLISECONDS)
        .a(new ActionConsumer(mainTask), ErrorHandler.INSTANCE);
    }
}
