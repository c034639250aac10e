/*
 * Holds one background music track: path and name, music start and end times, left and right
 * positions, volume, looping and track index. BgmPlayer subtracts positionLeft from the timeline
 * position to seek within the track. Value semantics come from equals and hashCode, which both
 * ignore id, while copyFrom and toString cover every field.
 */
package app.video.music.model;

import android.text.TextUtils;

import app.editor.timeline.ClipUtils;

public class MusicTrack {
    public int trackIndex;
    public long id;
    public String musicPath;
    public String musicName;
    public long musicStartTime;
    public long musicEndTime;
    public long positionLeft;
    public long positionRight;
    public float musicVolume;//配乐音量大小
    public boolean looper;

    /**
     * Copies all ten fields including id, so the copy can equal the source and also share its id;
     * the argument must not be null.
     */
    public void copyFrom(MusicTrack track) {
        id = track.id;
        musicPath = track.musicPath;
        musicName = track.musicName;
        musicStartTime = track.musicStartTime;
        musicEndTime = track.musicEndTime;
        positionLeft = track.positionLeft;
        positionRight = track.positionRight;
        musicVolume = track.musicVolume;
        looper = track.looper;
        trackIndex = track.trackIndex;
    }

    /**
     * Content equality that ignores id. Strings are compared with TextUtils.equals, so two nulls
     * count as equal. Volume goes through ClipUtils.isEqual instead of ==.
     */
    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof fails on null; a subclass instance can
        // still compare equal.
        if (!(obj instanceof MusicTrack)) {
            return false;
        }

        MusicTrack other = (MusicTrack) obj;

        return TextUtils.equals(musicPath, other.musicPath)
                && TextUtils.equals(musicName, other.musicName)
                && musicStartTime == other.musicStartTime
                && musicEndTime == other.musicEndTime
                && positionLeft == other.positionLeft
                && positionRight == other.positionRight
                && ClipUtils.isEqual(musicVolume, other.musicVolume)
                && looper == other.looper
                && trackIndex == other.trackIndex;
    }

    /**
     * Consistent with equals; volume is left out because equals compares it with a tolerance.
     */
    @Override
    public int hashCode() {
        // Each long field is folded to an int as its high bits XOR its low bits, the same mix
        // Long.hashCode uses; null strings contribute 0.
        int result = musicPath != null ? musicPath.hashCode() : 0;
        result = 31 * result + (musicName != null ? musicName.hashCode() : 0);
        result = 31 * result + (int) (musicStartTime ^ (musicStartTime >>> 32));
        result = 31 * result + (int) (musicEndTime ^ (musicEndTime >>> 32));
        result = 31 * result + (int) (positionLeft ^ (positionLeft >>> 32));
        result = 31 * result + (int) (positionRight ^ (positionRight >>> 32));
        result = 31 * result + (looper ? 1 : 0);
        result = 31 * result + trackIndex;
        return result;
    }

    @Override
    public String toString() {
        // Writes one name:value pair per line, each ending in a newline, and includes id and
        // volume even though equals ignores id.
        return new StringBuilder("id:").append(id).append("\n")
                .append("musicPath:").append(musicPath).append("\n")
                .append("musicName:").append(musicName).append("\n")
                .append("musicStartTime:").append(musicStartTime).append("\n")
                .append("musicEndTime:").append(musicEndTime).append("\n")
                .append("positionLeft:").append(positionLeft).append("\n")
                .append("positionRight:").append(positionRight).append("\n")
                .append("musicVolume:").append(musicVolume).append("\n")
                .append("looper:").append(looper).append("\n")
                .append("trackIndex:").append(trackIndex).append("\n")
                .toString();
    }
}
