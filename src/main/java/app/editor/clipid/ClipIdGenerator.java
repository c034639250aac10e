package app.editor.clipid;

import app.editor.project.Timeline;

/**
 * Static id counters: generate() gives a new clip id from the timeline's shared counter, so a clip
 * made by splitting never meets an id already in the timeline; nextId() numbers track pieces from
 * 1 on, since MultiTrackBar takes 0 as "no piece".
 */
public class ClipIdGenerator {
    public static long pieceCounter = 0;

    public static long generate() {
        return Timeline.nextId();
    }

    public static synchronized long nextId() {
        return ++pieceCounter;
    }
}
