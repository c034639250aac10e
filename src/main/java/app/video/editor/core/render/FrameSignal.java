package app.video.editor.core.render;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Hands the frames a decoder renders into a SurfaceTexture to the thread that draws them: the
 * frame-available callbacks arrive on a thread of their own (the drawing thread blocks in await,
 * so they cannot depend on its looper), and await latches the next frame into the texture.
 */
public class FrameSignal implements SurfaceTexture.OnFrameAvailableListener {

    public final SurfaceTexture surfaceTexture;
    public final HandlerThread thread;
    private boolean frameAvailable;

    public FrameSignal(SurfaceTexture surfaceTexture, String threadName) {
        this.surfaceTexture = surfaceTexture;
        thread = new HandlerThread(threadName);
        thread.start();
        surfaceTexture.setOnFrameAvailableListener(this, new Handler(thread.getLooper()));
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture st) {
        frameAvailable = true;
        notifyAll();
    }

    /**
     * Waits up to timeoutMs for the next frame and latches it into the texture; throws when none
     * came.
     */
    public void await(long timeoutMs) {
        synchronized (this) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
    }
}
