/*
 * Decodes timeline thumbnails on a background HandlerThread. Each message carries an adapter
 * position in what and a PictureWallView.ImageHolder whose subtitle selects image, video, intro or
 * outro decoding, and the result is set on the holder from the main thread. pause and resume
 * toggle a flag under a shared lock that the handler thread waits on, so decoding stops while
 * paused. A message with what -100 releases every cached grabber and quits the looper.
 */
package app.editor.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;

import app.media.bytes.MediaUtils;
import app.timeline.track.PictureWallView;
import app.util.Logger;
import app.core.storage.task.ThreadUtils;
import app.video.media.ThumbnailGrabber;

import com.lanvolia.videoeditor.videocreator.R;

import java.io.IOException;
import java.util.ArrayList;

public class ThumbnailLoader {
    /**
     * Created and assigned by ThumbnailTimelineView.loadThumbnails on a thread named
     * ToolImageGetHandler; null until then.
     */
    public ThumbnailHandler handler;
    /**
     * Monitor shared by the UI thread calling pause/resume and the handler thread, which waits on
     * it while paused is true.
     */
    public final Object lock = new Object();
    public boolean paused = false;
    /**
     * Bound for decoded images: the max width for video grabbers and, squared, the pixel target
     * for sampled bitmaps (for example 120 gives 14400).
     */
    public int minSide;
    public ArrayList<ThumbnailItem> items = new ArrayList<>();
    /**
     * Passed through to ClipUtils when ThumbnailTimelineView converts clip times.
     */
    public int size;

    public ThumbnailLoader(Context context, int size) {
        this.minSide = context.getResources().getDimensionPixelOffset(R.dimen.vids_video_edit_snippet_min_side_max_width);
        this.size = size;
    }

    /**
     * notifyAll wakes a handler thread blocked in wait so it goes on with its pending message.
     */
    public void resume() {
        synchronized (this.lock) {
            this.paused = false;
            this.lock.notifyAll();
        }
    }

    /**
     * A thread woken by this notifyAll rechecks paused, sees true and waits again.
     */
    public void pause() {
        synchronized (this.lock) {
            this.paused = true;
            this.lock.notifyAll();
        }
    }

    public class ThumbnailHandler extends Handler {
        /**
         * Once set by the -100 message, every later message is ignored.
         */
        public boolean released = false;
        /**
         * uniqueId of the grabber whose decoder is currently set up; -1 means none.
         */
        public long currentKey = -1;
        /**
         * Grabbers cached per uniqueId, so returning to a clip reuses its grabber instead of
         * opening the source again.
         */
        public LongSparseArray<ThumbnailGrabber> grabbers = new LongSparseArray<>();

        public ThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Release message: quitSafely ends the loop after messages already due are delivered,
            // and the released flag makes those deliveries do nothing.
            if (message.what == -100) {
                this.released = true;
                Logger.debug("ToolView", "release thumb grabbers");
                for (int i = 0; i < this.grabbers.size(); i++) {
                    ThumbnailGrabber grabber = this.grabbers.valueAt(i);
                    if (grabber != null) {
                        grabber.release();
                    }
                }
                this.grabbers.clear();
                getLooper().quitSafely();
                return;
            }
            if (!this.released) {
                synchronized (ThumbnailLoader.this.lock) {
                    // Pausing frees the active decoder; resetting currentKey forces the next video
                    // message to set a decoder up again.
                    if (ThumbnailLoader.this.paused) {
                        ThumbnailGrabber current = this.grabbers.get(this.currentKey);
                        if (current != null) {
                            current.releaseDecoder();
                        }
                        this.currentKey = -1;
                    }
                    // Blocks until resume; an interrupt, sent from onDetachedFromWindow, abandons
                    // the message so the thread can reach the release message.
                    while (true) {
                        try {
                            if (!ThumbnailLoader.this.paused) {
                                break;
                            }
                            ThumbnailLoader.this.lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                int position = message.what;
                final PictureWallView.ImageHolder holder = (PictureWallView.ImageHolder) message.obj;
                Logger.debug("ToolView", "handleMessage pos:" + position);
                Bitmap bitmap = null;
                // subtitle names the item type and title its file path; for video, start holds the
                // clip's uniqueId and end the frame time.
                if ("image".equals(holder.subtitle)) {
                    String path = holder.title;
                    bitmap = MediaUtils.loadBitmapSampled(path, ThumbnailLoader.this.minSide*ThumbnailLoader.this.minSide);
                } else if ("video".equals(holder.subtitle)) {
                    String videoPath = holder.title;
                    long uniqueId = holder.start;
                    long timeMs = holder.end;
                    ThumbnailGrabber grabber = this.grabbers.get(uniqueId);
                    Logger.debug("ToolView", "curItem.uniqueId:" + uniqueId + " grabber:" + grabber);
                    // Switching clips releases the previous decoder first, so only the current
                    // clip keeps a decoder set up; a cached grabber only needs setupDecoder.
                    if (uniqueId != this.currentKey) {
                        ThumbnailGrabber previous = this.grabbers.get(this.currentKey);
                        if (previous != null) {
                            previous.releaseDecoder();
                        }
                        if (grabber == null) {
                            try {
                                grabber = new ThumbnailGrabber();
                                grabber.setGrabMaxSmallWidth(ThumbnailLoader.this.minSide);
                                grabber.setSource(videoPath);
                                this.grabbers.put(uniqueId, grabber);
                            } catch (IOException e) {
                                grabber = null;
                            }
                        } else {
                            grabber.setupDecoder();
                        }
                        this.currentKey = uniqueId;
                    }
                    if (grabber != null) {
                        // end is multiplied by 1000 before the lookup, for example 1500 becomes
                        // 1500000.
                        bitmap = grabber.getThumbnailAt(timeMs * 1000, false);
                    }
                } else if ("intro".equals(holder.subtitle) || "outro".equals(holder.subtitle)) {
                    String templatePath = holder.title;
                    bitmap = MediaUtils.loadBitmapSampled(templatePath, ThumbnailLoader.this.minSide*ThumbnailLoader.this.minSide);
                }
                if (bitmap != null) {
                    final Bitmap finalBitmap = bitmap;
                    // Views are touched only on the main thread; the position check skips holders
                    // rebound to another position while decoding ran, so a recycled cell does not
                    // show a stale thumbnail.
                    ThreadUtils.runOnMainThread(() -> {
                        if (holder.getAdapterPosition() == position) {
                            holder.image.setImageBitmap(finalBitmap);
                        }
                    });
                }
            }
        }
    }

    /**
     * One thumbnail segment built by loadThumbnails: file path, clip type, source start time,
     * scaled display length and owning clip id.
     */
    public class ThumbnailItem {
        public String path;
        public String type;
        public long startTime;
        public int duration;
        public long clipId;
    }
}
