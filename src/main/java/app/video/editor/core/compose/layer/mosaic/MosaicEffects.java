package app.video.editor.core.compose.layer.mosaic;

import app.filter.mosaic.MosaicConfig;
import app.media.bytes.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mosaic areas of a source: each config's bitmap masks where its style is drawn during its
 * range, which is on the output timeline; timeOffsetUs is where the source starts on it.
 */
public class MosaicEffects {

    public final List<MosaicConfig> configs;
    public long timeOffsetUs;

    public MosaicEffects(List<MosaicConfig> configs) {
        this.configs = new ArrayList<>(configs);
    }

    public List<MosaicConfig> activeAt(long timeUs) {
        List<MosaicConfig> active = new ArrayList<>();
        for (MosaicConfig config : configs) {
            if (config.range == null || MediaUtils.isInRange(timeUs, config.range)) {
                active.add(config);
            }
        }
        return active;
    }
}
