/*
 * Value object whose final fields describe one audio or video track: codec type, bitrate,
 * dimensions, rotation, frame rate, channel and sample layout, language, timing offsets and codec
 * initialization data. The constructor rejects a missing MIME type and turns missing
 * initialization data into an empty list. equals and hashCode compare by value, and hashCode
 * caches its result.
 */
package app.player;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.text.TextUtils;

import app.player.util.PlayerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 常见可播放的音频轨道/视频轨道参数
 */
public final class TrackFormat {
    
    public final String formatId;

    /**
     * 轨道 Mime 类型，不能为空
     */
    public final String mimeType;

    public final int bitrate;

    public final int width;

    public final int height;

    public final float frameRate;

    public final int rotation;

    public final int channels;

    public final int sampleRate;

    public final int pcmEncoding;

    public final String language;

    public final long subsampleOffsetUs;

    public final long timestampOffset;

    public final List<byte[]> initializationData;

    public final boolean forced;

    public final int encoderDelay;

    public final int encoderPadding;

    public int hashCodeCache;

    public MediaFormat mediaFormat;

    /**
     * Parameter order differs from field order: subsampleOffsetUs comes fifth, between width and
     * height, and tag becomes formatId. A null or empty mimeType throws IllegalArgumentException.
     */
    public TrackFormat(String tag, String mimeType, int bitrate, int width, long subsampleOffsetUs,
                int height, int rotationDegrees, int channelCount, float frameRate, int sampleRate,
                int pcmEncoding, String language, long timestampOffset, List<byte[]> initializationData, boolean forced,
                int encoderDelay, int encoderPadding) {
        this.formatId = tag;
        if (TextUtils.isEmpty(mimeType)) {
            throw new IllegalArgumentException();
        }
        this.mimeType = mimeType;
        this.language = language;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.rotation = rotationDegrees;
        this.channels = channelCount;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.pcmEncoding = pcmEncoding;
        this.subsampleOffsetUs = subsampleOffsetUs;
        this.timestampOffset = timestampOffset;
        // A null list becomes an empty one, so equals and hashCode can call size() without a null
        // check.
        this.initializationData = initializationData != null ? initializationData : Collections.<byte[]>emptyList();
        this.forced = forced;
        this.encoderDelay = encoderDelay;
        this.encoderPadding = encoderPadding;
    }

    /**
     * -1 marks an absent value, so the key is written to the MediaFormat only when a real value is
     * given.
     */
    @TargetApi(16)
    public static final void setOptionalIntegerV16(MediaFormat format, String name, int value) {
        if (value != -1) {
            format.setInteger(name, value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null argument or an object of any other class compares unequal.
        if (obj == null || TrackFormat.class != obj.getClass()) {
            return false;
        }

        TrackFormat other = (TrackFormat) obj;
        // timestampOffset and mediaFormat take no part in equality. The sizes of the
        // initialization data are checked here so the loop below can index both lists.
        boolean compare = this.forced == other.forced &&
                this.bitrate == other.bitrate &&
                this.subsampleOffsetUs == other.subsampleOffsetUs &&
                this.width == other.width &&
                this.height == other.height &&
                this.rotation == other.rotation &&
                this.channels == other.channels &&
                this.frameRate == other.frameRate &&
                this.encoderDelay == other.encoderDelay &&
                this.encoderPadding == other.encoderPadding &&
                this.sampleRate == other.sampleRate &&
                this.pcmEncoding == other.pcmEncoding &&
                PlayerUtil.areEqual(this.formatId, other.formatId) &&
                PlayerUtil.areEqual(this.language, other.language) &&
                PlayerUtil.areEqual(this.mimeType, other.mimeType) &&
                this.initializationData.size() == other.initializationData.size();
        if (!compare) {
            return false; 
        }
        for (int i = 0; i < initializationData.size(); i++) {
            // Byte arrays are compared by content, one pair at a time, in list order.
            if (!Arrays.equals(initializationData.get(i), other.initializationData.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that happens to come out as zero is recomputed on
        // every call. Reusing the cache is valid because every field read below is final.
        if (hashCodeCache != 0) {
            return hashCodeCache;
        }
        int result = 17;
        result = 31 * result + (formatId == null ? 0 : formatId.hashCode());
        result = 31 * result + (mimeType == null ? 0 : mimeType.hashCode());
        result = 31 * result + bitrate;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + rotation;
        result = 31 * result + channels;
        result = 31 * result + Float.floatToRawIntBits(frameRate);
        // Only the low 32 bits of the offset feed the hash; this stays consistent with equals,
        // because equal offsets give equal bits.
        result = 31 * result + (int) (subsampleOffsetUs);
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = 31 * result + (forced ? 1231 : 1237);
        result = 31 * result + encoderDelay;
        result = 31 * result + encoderPadding;
        result = 31 * result + sampleRate;
        result = 31 * result + pcmEncoding;
        result = 31 * result + (language == null ? 0 : language.hashCode());
        for (int i = 0; i < initializationData.size(); i++) {
            result = 31 * result + Arrays.hashCode(initializationData.get(i));
        }
        hashCodeCache = result;
        return result;
    }

    @Override
    public String toString() {
        // The label reads "MediaFormat(" and leaves out timestampOffset and initializationData.
        return new StringBuilder("MediaFormat(").append(formatId).append(", ").append(mimeType).append(", ").append(bitrate).append(", ").append(
                width).append(", ").append(height).append(", ").append(rotation).append(", ").append(channels).append(", ")
                .append(frameRate).append(", ").append(sampleRate).append(", ").append(
                pcmEncoding).append(", ").append(language).append(
                ", ").append(subsampleOffsetUs).append(", ").append(forced).append(", ").append(encoderDelay).append(
                ", ").append(encoderPadding).append(")").toString();
    }

}
