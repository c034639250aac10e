/*
 * Callback registry entry that passes offset and spacing to the CallbackRegistry.Callback
 * constructor and keeps a reference to the range picker view; it adds no behavior of its own.
 */
package app.merge.music.controls;

import app.media.codec.CallbackRegistry;

import com.lanvolia.videoeditor.videocreator.module.videos.merge.functions.music.toolview.BGMRangePickView;

public class RangeLayoutParams extends CallbackRegistry.Callback {
    public final BGMRangePickView view;

    public RangeLayoutParams(BGMRangePickView view, int offset, int spacing) {
        super(offset, spacing);
        this.view = view;
    }
}
