package app.merge.timeline.state;

import app.editor.project.Clip;

/**
 * Holds a clip and a position id; special position ids stand for a fixed canvas ratio.
 *
 */
public class TrackState {
    public TrackState() {
    }

    public Clip clip;
    public long position = -1L;
    public boolean selected;
    /**
     * Set by the canvas tool when the user changed the canvas ratio.
     */
    public boolean changed;

    /**
     * With a clip, position comes from the copied clip's id; without one, setPosition keeps the id
     * and makes sure ratio ids and -1 carry no clip.
     */
    public TrackState copy() {
        TrackState audioTrackState = new TrackState();
        if (clip != null) {
            audioTrackState.clip = clip.copy();
            audioTrackState.position = audioTrackState.clip.clipId;
        } else {
            audioTrackState.setPosition(position);
        }
        audioTrackState.selected = selected;
        return audioTrackState;
    }

    public void syncClip(Clip clip) {
        // Only replaces a clip this state already holds, and only when the new clip's id equals
        // the current position; otherwise nothing changes.
        if (clip == null || this.clip == null || clip.clipId != position) return;
        this.clip = clip.copy();
        position = this.clip.clipId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TrackState)) return false;
        TrackState temp = ((TrackState)obj);
        return this.position == temp.position;
    }

    /**
     * Keeps position in step with the clip: its clipId, or -1 when cleared.
     */
    public void setClip(Clip clip) {
        this.clip = clip;
        if (clip != null)
            position = this.clip.clipId;
        else
            position = -1L;
    }

    /**
     * Null is ignored; otherwise this applies the same rules as copy() to this instance.
     */
    public void copyFrom(TrackState state) {
        if (state == null) {
            return;
        }

        if (state.clip != null) {
            this.clip = state.clip.copy();
            this.position = this.clip.clipId;
        } else {
            setPosition(state.position);
        }
        this.selected = state.selected;
    }

    /**
     * Follows a copy of the given focus clip, unless a fixed canvas ratio (-11, -169, -916) is
     * chosen, which stays. A null clip clears the state to -1.
     */
    public void copyFrom(Clip clip) {
        if (position == -11L || position == -169L || position == -916L) {
            return;
        }
        setClip(clip == null ? null : clip.copy());
    }

    /**
     * Any other value sets position but keeps the current clip as it is.
     */
    public void setPosition(long p) {
        this.position = p;
        // -1 means no position; -11, -169 and -916 select the 1:1, 16:9 and 9:16 canvas ratios
        if (position == -1L
                || position == -11L
                || position == -169L
                || position == -916L) {
            this.clip = null;
        }
    }
}
