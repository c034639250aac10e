/*
 * Describes one audio track: its name, URI, playback speed, looping flag, and microsecond ranges
 * within the music and within the video.
 */
package app.audio.player;

import android.util.Pair;

public class TrackSpec {
    public String name;
    public String uri;
    public float speed = 1f;
    public Pair<Long, Long> musicRangeUs;
    public Pair<Long, Long> videoRangeUs;
    public boolean loop;

    @Override
    public String toString() {
        // Both range pairs must be set, since their fields are read directly.
        return "name:" + name + "\n"
                + "rangeUsInMusic:" + musicRangeUs.first + " " + musicRangeUs.second + "\n"
                + "rangeUsInVideo:" + videoRangeUs.first + " " + videoRangeUs.second + "\n"
                + "loop:" + loop
                ;
    }
}
