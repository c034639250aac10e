/*
 * Fills the compression dialog's views and builds its two section seek bars from the source
 * video's CompressParams. setupResolutionBar parses the supported-resolution XML, along with
 * bitrate, frame-rate and auto-param XML, only while MediaUtils.sizePairs is null, caches the
 * resolution list there, then offers only heights not above the source's shorter side. Moving the
 * resolution bar computes selectedResolution from the source aspect ratio and may push a
 * bitsPerPixel-based bitrate into the bitrate bar; moving the bitrate bar stores targetBitrate on
 * the dialog and shows an estimated output size capped at the original. The listeners need the
 * dialog field set and reach the compressor through the ActivityHolder host.
 */
package app.videocompress.dialog;

import android.support.v4.util.Pair;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import app.media.bytes.MediaUtils;
import app.media.codec.FrameSize;
import app.media.codec.MediaCodecHelper;
import app.record.RecordParams;
import app.util.Logger;
import app.util.VideoUtils;
import app.video.media.VideoCompressor;
import app.media.parser.info.MediaInfo;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.compress.VideoCompressDialogActivity;
import com.lanvolia.videoeditor.videocreator.module.compress.ui.SectionSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Presenter for {@link CompressDialog}.
 */
public class CompressPresenter {

    /**
     * Filled by the dialog constructor; the resolution listener later adds selectedResolution.
     */
    public CompressParams params;
    /**
     * Set by the dialog after construction and cast to CompressDialog inside the listeners.
     */
    public DialogHost                  dialog;


    public CompressPresenter(CompressParams params) {
        this.params = params;

    }

    /**
     * Loads a bitmap of params.sourcePath with Glide, showing the local video placeholder while
     * loading and on error.
     */
    public void loadThumbnail(final ImageView view) {
        RequestBuilder<Bitmap> requestBuilder = MediaUtils.getGlideManager(view.getContext()).asBitmap();

        requestBuilder.load(params.sourcePath);

        requestBuilder.placeholder(R.drawable.vids_local_video_placeholder);
        requestBuilder.error(R.drawable.vids_local_video_placeholder);
        requestBuilder.into(view);
    }

    /**
     * Fills the before label, the original size with an M suffix and the after label; the after
     * size itself comes from the bitrate listener.
     */
    public void showSizeLabels(TextView beforeTv, TextView beforeSizeTv, TextView afterTv) {
        Context context = beforeTv.getContext();
        beforeTv.setText(context.getString(R.string.vids_video_compress_before) + ":");
        beforeSizeTv.setText(params.maxSizeMb + "M");
        afterTv.setText(context.getString(R.string.vids_video_compress_after) + ":");
    }

    public void setupResolutionBar(final SectionSeekBar seekBar) {
        // The supported record params are parsed once, the resolutions are cached.
        if (MediaUtils.sizePairs == null) {
            Logger.debug("MediaRecordParamsParser", "parse support resolutions");
            List<Pair<Integer, Integer>> parsedResolutions = new ArrayList<>();
            XmlResourceParser resolutionParser = VidsMakerApplication.appContext.getResources().getXml(R.xml.mrp_support_resolutions);
            try {
                // Moves off the start of the document before the event loop begins.
                resolutionParser.next();
                int eventType = resolutionParser.getEventType();
                int height = 0;
                int width = 0;
                // Width and Height start tags set the current values and each closing Resolution
                // tag appends them, so a Resolution missing one element reuses the previous value.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = resolutionParser.next()) {
                    if (eventType != XmlPullParser.START_DOCUMENT) {
                        if (eventType != XmlPullParser.START_TAG) {
                            if (eventType == XmlPullParser.END_TAG && TextUtils.equals(resolutionParser.getName(), "Resolution")) {
                                Logger.debug("MediaRecordParamsParser", "Resolution :" + width + " * " + height);
                                parsedResolutions.add(new Pair<>(width, height));
                            }
                        } else {
                            String name = resolutionParser.getName();
                            Logger.debug("MediaRecordParamsParser", "start_tag:" + name);
                            if (TextUtils.equals(name, "Width")) {
                                // nextText returns the element text and moves to its end tag; text
                                // that is not an integer throws NumberFormatException, which the
                                // catch below does not handle.
                                width = Integer.parseInt(resolutionParser.nextText().trim());
                            } else if (TextUtils.equals(name, "Height")) {
                                height = Integer.parseInt(resolutionParser.nextText().trim());
                            }
                        }
                    }
                    Logger.debug("MediaRecordParamsParser", "\n");
                }
                resolutionParser.close();
            } catch (XmlPullParserException | IOException e) {
                // Parse errors are printed and the resolutions read so far are kept.
                e.printStackTrace();
            }
            // Screens smaller than 1440 drop the first listed resolution.
            if (parsedResolutions.size() > 0 && Math.min(MediaUtils.getScreenWidth(VidsMakerApplication.appContext),
                    MediaUtils.getScreenHeight(VidsMakerApplication.appContext)) < 1440) {
                // e.g. a 1080 by 2340 screen has a shorter side of 1080, so the first listed entry
                // is dropped.
                parsedResolutions.remove(0);
            }
            // Once stored, the list is reused, so the parsing and the screen check run only while
            // the cached list is null; an empty list is cached too.
            MediaUtils.sizePairs = parsedResolutions;
            List<Integer> bitRates = new ArrayList<>();
            XmlResourceParser bitRateParser = VidsMakerApplication.appContext.getResources().getXml(R.xml.mrp_support_bitrates);
            try {
                bitRateParser.next();
                // Collects the integer text of every BitRate element; other tags are skipped.
                for (int eventType = bitRateParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = bitRateParser.next()) {
                    if (eventType != XmlPullParser.START_DOCUMENT && eventType == XmlPullParser.START_TAG) {
                        String name = bitRateParser.getName();
                        Logger.debug("MediaRecordParamsParser", "start_tag:" + name);
                        if (TextUtils.equals(name, "BitRate")) {
                            bitRates.add(Integer.parseInt(bitRateParser.nextText().trim()));
                        }
                    }
                    Logger.debug("MediaRecordParamsParser", "\n");
                }
                bitRateParser.close();
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
            List<Integer> frameRates = new ArrayList<>();
            XmlResourceParser frameRateParser = VidsMakerApplication.appContext.getResources().getXml(R.xml.mrp_support_framerates);
            try {
                frameRateParser.next();
                // Same walk for FrameRate elements.
                for (int eventType = frameRateParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = frameRateParser.next()) {
                    if (eventType != XmlPullParser.START_DOCUMENT && eventType == XmlPullParser.START_TAG) {
                        String name = frameRateParser.getName();
                        Logger.debug("MediaRecordParamsParser", "start_tag:" + name);
                        if (TextUtils.equals(name, "FrameRate")) {
                            frameRates.add(Integer.parseInt(frameRateParser.nextText().trim()));
                        }
                    }
                    Logger.debug("MediaRecordParamsParser", "\n");
                }
                frameRateParser.close();
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
            Map<Integer, RecordParams> autoParams = new HashMap<>();
            XmlResourceParser autoParamsParser = VidsMakerApplication.appContext.getResources().getXml(R.xml.mrp_auto_params);
            try {
                autoParamsParser.next();
                int eventType = autoParamsParser.getEventType();
                int frameRate = 0;
                int width = 0;
                int height = 0;
                int bitRate = 0;
                int id = 0;
                // A Param start tag takes its id from its first attribute, child elements update
                // the current values, and each Param end tag stores RecordParams under that id, so
                // a repeated id keeps the last one.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = autoParamsParser.next()) {
                    if (eventType != XmlPullParser.START_DOCUMENT) {
                        if (eventType != XmlPullParser.START_TAG) {
                            if (eventType == XmlPullParser.END_TAG && TextUtils.equals(autoParamsParser.getName(), "Param")) {
                                Logger.debug("MediaRecordParamsParser",
                                        "resolution:" + width + " * " + height + " ,bitRate:" + bitRate + " frameRate:" + frameRate);
                                RecordParams recordParams = new RecordParams(new Pair<>(width, height), bitRate, frameRate);
                                autoParams.put(id, recordParams);
                            }
                        } else {
                            String name = autoParamsParser.getName();
                            Logger.debug("MediaRecordParamsParser", "start_tag:" + name);
                            if (TextUtils.equals(name, "Width")) {
                                width = Integer.parseInt(autoParamsParser.nextText().trim());
                            } else if (TextUtils.equals(name, "Height")) {
                                height = Integer.parseInt(autoParamsParser.nextText().trim());
                            } else if (TextUtils.equals(name, "BitRate")) {
                                bitRate = Integer.parseInt(autoParamsParser.nextText().trim());
                            } else if (TextUtils.equals(name, "FrameRate")) {
                                frameRate = Integer.parseInt(autoParamsParser.nextText().trim());
                            } else if (TextUtils.equals(name, "Param")) {
                                id = Integer.parseInt(autoParamsParser.getAttributeValue(0));
                                Logger.debug("MediaRecordParamsParser", "id:" + id);
                            }
                        }
                    }
                    Logger.debug("MediaRecordParamsParser", "\n");
                }
                autoParamsParser.close();
                Logger.debug("MediaRecordParamsParser", "auto params size:" + autoParams.size());
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        // Section values are heights; at least one cached resolution is needed, since the last
        // entry is read below.
        List<Pair<Integer, Integer>> resolutions = MediaUtils.sizePairs;
        Pair<Integer, Integer>[] pairs = new Pair[resolutions.size()];
        resolutions.toArray(pairs);
        // The source's shorter side is what each listed height is compared with.
        int min = Math.min(params.originalResolution.width, params.originalResolution.height);
        Logger.debug("VideoCompressView", "origin resolution = " + params.originalResolution);
        int min2 = (int) pairs[pairs.length - 1].second;
        float[] values = null;
        int count = 0;
        int min1 = 0;
        // Only the resolutions not larger than the source are kept.
        for (int i = 0; i < pairs.length; i++) {
            // Heights above the source are nulled; min1 becomes the first kept height and count
            // the number kept.
            if ( (int) pairs[i].second > min) {
                pairs[i] = null;
            } else {
                if (min1 == 0) {
                    min1 = (int) pairs[i].second;
                }
                count++;
            }
        }
        // A source no taller than the last listed height gets the fixed bar {0, shorter side} with
        // dragging off, e.g. 480 by 270 against a last height of 360.
        if (min <= min2) {
            values = new float[]{0, min};
            count = 2;
            seekBar.setThumbDragDisable(true);
        } else if (min > min1) {
            count = count + 1;
            Logger.debug("VideoCompressView", "section value length = " + count);
            values = new float[count];
            values[count - 1] = min;
            int k = count - 2;
            // The kept heights are copied in reverse from the end of the array, so the list must
            // run from largest to smallest for the nulled entries to be skipped.
            for (int i = pairs.length - count + 1; i < pairs.length; i++, k--) {
                values[k] = (int) pairs[i].second;
            }

        } else {
            // Here the source matches the first kept height, e.g. 1280 by 720 with the same list
            // gives 360, 480, 720.
            Logger.debug("VideoCompressView", "section value length = " + count);
            values = new float[count];
            int k = count - 1;
            for (int i = pairs.length - count; i < pairs.length; i++, k--) {
                values[k] = (int) pairs[i].second;
            }
        }

        final SectionSeekBar.Section section = new SectionSeekBar.Section();
        section.values = values;
        section.unit = "P";
        seekBar.setSection(section);
        seekBar.setLeftIndicator(seekBar.getContext().getString(R.string.vids_setting_resolution));
        // Receives whether the bar allows changes and the chosen value; when barEnable is false
        // only the too-low toast is shown.
        seekBar.setOnSeekChangeListener((barEnable, value) -> {
            if (!barEnable) {
                MediaUtils.showShortToast(R.string.vids_video_compress_resolution_too_low);
                return;
            }
            Logger.debug("VideoCompressView", "originBitrate " + params.originalBitrate + "resolution seek to :" + value);
            if (dialog != null) {
                float resolution = (int) value;

                float origin = params.originalBitrate;
                // Landscape sources treat the value as the height and scale the width by the
                // aspect ratio; others treat it as the width, e.g. 1280 by 720 at 480 gives 853 by
                // 480, and 720 by 1280 at 480 gives 480 by 853.
                float ratio = params.originalResolution.width * 1.0f / params.originalResolution.height;
                params.selectedResolution = new FrameSize(0, 0);
                if (ratio > 1.0f) {
                    params.selectedResolution.width = (int) (resolution * ratio);
                    params.selectedResolution.height = (int) resolution;
                } else {
                    params.selectedResolution.width = (int) resolution;
                    params.selectedResolution.height = (int) (resolution / ratio);
                }
                Logger.debug("VideoCompressView", "selected resolution size = " + params.selectedResolution);
                ((CompressDialog) dialog).selectedSize = params.selectedResolution;
                // For an original bitrate of 1 or less the bitrate bar is left as built.
                if (origin <= 1) {
                } else {
                    float p = 0;
                    if (((CompressDialog) dialog).mHost != null) {
                        FrameSize size = ((CompressDialog) dialog).selectedSize;
                        // The suggested bitrate is bitsPerPixel times the pixel count over 1024
                        // squared, e.g. a bitsPerPixel of 4 at 853 by 480 gives 1637760, about
                        // 1.56; without a host it stays 0.
                        p = (int) (VideoCompressDialogActivity.getCompressor(((ActivityHolder) ((CompressDialog) dialog).mHost).activity).compressor
                                .bitsPerPixel * size.width * size.height) / 1024.0f / 1024.0f;
                        p = VideoUtils.roundToTwoDecimals(p);
                    }
                    ((CompressDialog) dialog).mBitrateSb.setValue(p);
                }
            }
        });

        // Starts at the largest value, the source's shorter side or the top kept height.
        seekBar.setValue(section.values[values.length - 1]);
    }

    public void setupBitrateBar(final SectionSeekBar seekBar) {
        Logger.debug("VideoCompressView", "origin bitrate = " + params.originalBitrate);
        final SectionSeekBar.Section section = new SectionSeekBar.Section();

        float[] values = null;
        float originBitrate = params.originalBitrate;
        // At 1 or less the bar is fixed at {0, originalBitrate} with dragging off.
        if (originBitrate <= 1) {
            values = new float[]{0, originBitrate};
            seekBar.setThumbDragDisable(true);
        } else {
            float singleStep = 0.5f;
            // Steps of 0.5 from 1 up, ending at the original, e.g. 3.2 gives count 5 and values 1,
            // 1.5, 2, 2.5, 3, 3.2, and 1.2 gives 1, 1.2.
            int count = (int) Math.ceil((originBitrate - 1) / singleStep);
            Logger.debug("SectionSeekBar", "section count=" + count);
            values = new float[count + 1];
            for (int i = 0; i < values.length; i++) {
                if (i == values.length - 1) {
                    values[i] = params.originalBitrate;
                } else {
                    values[i] = (i * singleStep) + 1;
                }
            }
        }
        section.values = values;
        section.unit = "Mbps";
        seekBar.setFloatType(true);
        seekBar.setSection(section);
        seekBar.setLeftIndicator(seekBar.getContext().getString(R.string.vids_setting_bitrate));
        seekBar.setOnSeekChangeListener((barEnable, value) -> {
            if (!barEnable) {
                MediaUtils.showShortToast(R.string.vids_video_compress_bitrate_too_low);
                return;
            }
            if (dialog != null) {
                ((CompressDialog) dialog).targetBitrate = (int) (value * 1024.0f * 1024.0f);
                if (((CompressDialog) dialog).mHost != null) {
                    CompressManager compressManager = VideoCompressDialogActivity.getCompressor(((ActivityHolder) ((CompressDialog) dialog).mHost).activity);
                    VideoCompressor compressor = compressManager.compressor;
                    // The estimate uses the source duration in milliseconds and the target
                    // bitrate, plus the video and, when present, audio metadata sizes, converted
                    // from bytes to MB.
                    long estimatedSize = MediaCodecHelper.getSizeByBitrate(compressor.sourceInfo.durationUs / 1000L,
                            ((CompressDialog) dialog).targetBitrate) + compressor.metadataSize;
                    MediaInfo audioInfo = compressor.audioTrack;
                    compressManager.compressedSizeMb = VideoUtils.roundToTwoDecimals(
                            (estimatedSize + (audioInfo != null ? audioInfo.trackIndex.metadataSize : 0L)) / 1024f / 1024f);


                    float currentSize = compressManager.compressedSizeMb;
                    // The label never exceeds the original size, even when the estimate is larger.
                    if (currentSize > ((CompressDialog) dialog).originalSizeMb) {
                        currentSize = ((CompressDialog) dialog).originalSizeMb;
                    }
                    ((CompressDialog) dialog).mAfterSizeTv.setText(currentSize + "M");
                }

            }
        });

        // A stepped bar starts one value below the original, e.g. 3 of 1 to 3.2; a fixed bar
        // starts at the original.
        int position = section.values[0] != 0 ? values.length - 2 : values.length - 1;
        seekBar.setValue(section.values[position]);
    }


    /**
     * Marker type with no members; the presenter casts it to CompressDialog.
     */
    public interface DialogHost {
    }

    /**
     * Plain values describing the source video; originalBitrate is treated as Mbps by the bars.
     */
    public static final class CompressParams {

        public String      sourcePath;
        public long        durationMs;
        public FrameSize originalResolution;
        public FrameSize selectedResolution;
        public float maxSizeMb;
        public float originalBitrate;

    }
}
