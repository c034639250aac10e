/*
 * Sends analytics events for the merge video and image screen and its tool pages through static
 * helpers, so there is no state and no call order to keep. Methods with typed values or extra
 * per-call fields build a Bundle with CommonUtils.bundleOf, add the rest with put calls, and send
 * it through MediaUtils.reportEvent with a type such as click, fail or success. Methods whose
 * values are fixed strings or a single string argument mostly pass the strings straight to
 * CommonUtils.reportEvent.
 */
package app.editor.export;

import android.os.Bundle;

import app.media.bytes.MediaUtils;
import app.media.text.CommonUtils;

public class MergeEventTracker {

    /**
     * Only the first optional type is sent, and with none the bundle has no type key. For example,
     * reportMergeButton("save", "a", "b") sends btn save with type a, and b is dropped.
     */
    public static void reportMergeButton(String btn, String... types) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_video_image", "btn", btn);
        if (types.length > 0) {
            bundle.putString("type", types[0]);
        }
        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Builds the whole save summary as one click event. Each count goes in as an int under its own
     * key, and containFunction and source go in as strings, so callers must pass every field even
     * when it is zero.
     */
    public static void reportMergeSave(int videoCount, int imageCount, String containFunction,
        int bgmCount, int pictureCount, int subtitleCount, int speedCount, int splitCount,
        int mosaicCount, String source) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_video_image", "btn", "merge_save");
        bundle.putInt("video_count", videoCount);
        bundle.putInt("image_count", imageCount);
        bundle.putString("contain_function", containFunction);
        bundle.putInt("bgmCount", bgmCount);
        bundle.putInt("pictureCount", pictureCount);
        bundle.putInt("subtitleCount", subtitleCount);
        bundle.putInt("speedCount", speedCount);
        bundle.putInt("splitCount", splitCount);
        bundle.putInt("mosaicCount", mosaicCount);
        bundle.putString("source", source);
        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * The cause is stored as given: MergeProcessListener passes the exporter error's message or
     * the string user_cancel.
     */
    public static void reportMergeSaveFail(String cause) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_video_image", "btn", "merge_save_fail");
        bundle.putString("cause", cause);
        MediaUtils.reportEvent("fail", bundle);
    }

    /**
     * This is sent as a click with the fixed cause user_cancel. MergeProcessListener.onMergeCancel
     * calls it together with reportMergeSaveFail("user_cancel"), so a single cancel produces two
     * events.
     */
    public static void reportMergeSaveCancel(String source) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_video_image", "btn", "merge_save_fail");
        bundle.putString("cause", "user_cancel");
        bundle.putString("source", source);
        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Starts from an empty Bundle instead of bundleOf, so the event name goes under an event key
     * with no page or btn pair. The source is stored with putSerializable rather than putString.
     */
    public static void reportMergeSuccess(int costTime, int videoCount, int imageCount, int outputResolution, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("event", "merge_video_image_success");
        bundle.putInt("count", costTime);
        bundle.putInt("video_count", videoCount);
        bundle.putInt("image_count", imageCount);
        bundle.putInt("duration", outputResolution);
        bundle.putSerializable("source", source);
        MediaUtils.reportEvent("success", bundle);
    }

    /**
     * The source argument is reported under the function key, not under a source key.
     */
    public static void reportBackDialogShow(String source) {
        CommonUtils.reportEvent(
            "page", "merge_video_image_backdialog",
            "function", source,
            "show"
        );
    }

    public static void reportBackDialogConfirm(String source) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_video_image_backdialog", "btn", "confirm");
        bundle.putString("function", source);

        MediaUtils.reportEvent("click", bundle);
    }

    public static void reportTrimShow() {
        CommonUtils.reportEvent(
            "page", "merge_function_trim_page",
            "item", "trim",
            "show"
        );
    }

    public static void reportSplitConfirm() {
        CommonUtils.reportEvent(
            "page", "merge_function_split_page",
            "btn", "confirm", "click"
        );
    }

    public static void reportBackgroundShow() {
        CommonUtils.reportEvent(
            "page", "merge_function_canvas_background_page",
            "item", "background",
            "show"
        );
    }

    public static void reportCanvasShow() {
        CommonUtils.reportEvent(
            "page", "merge_function_canvas_background_page",
            "item", "canvas",
            "show"
        );
    }

    public static void reportBgmEditClick() {
        CommonUtils.reportEvent(
            "page", "merge_function_bgm_page",
            "btn", "bgm_edit", "click");
    }

    public static void reportSubtitleConfirm() {
        CommonUtils.reportEvent(
            "page", "video_edit_subtitle",
            "btn", "confirm", "click");
    }

    public static void reportSpeedDeleteClick() {
        CommonUtils.reportEvent(
            "page", "merge_add_speed_dialog",
            "btn", "delete", "click");
    }

    public static void reportBgmAddShow(String source) {
        CommonUtils.reportEvent(
            "page", "merge_add_bgm_dialog",
            "source", source,
            "show"
        );
    }

    public static void reportPictureConfirm() {
        CommonUtils.reportEvent(
            "page", "merge_function_picture_page",
            "btn", "confirm", "click");
    }

    public static void reportMosaicConfirm() {
        CommonUtils.reportEvent(
            "page", "merge_function_mosaic_page",
            "btn", "confirm", "click"
        );
    }

    /**
     * The function value names the tapped track item and is added after the page and btn pair.
     */
    public static void reportMultiTrackItemClick(String function) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_multi_track_bar_page",
            "btn", "item"
        );
        bundle.putString("function", function);

        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Slider moves, and the drags below, are keyed by event instead of page and use the other type
     * rather than click or show.
     */
    public static void reportSliderMove(String function) {
        CommonUtils.reportEvent(
            "event", "merge_multi_track_bar_item_slider_move",
            "function", function,
            "other"
        );
    }

    public static void reportDragItem(String function) {
        CommonUtils.reportEvent(
            "event", "merge_multi_track_bar_item_drag",
            "function", function,
            "other"
        );
    }

    public static void reportAddLocalPicture(String clickPosition) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_function_inoutro_page",
            "btn", "add_local_picture"
        );
        bundle.putString("item", clickPosition);
        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * newState is the proportion just picked, while reportCropConfirm sends the state in effect at
     * confirm. Both use the value key.
     */
    public static void reportCropProportion(String newState) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_function_crop_page",
            "btn", "crop_proportion"
        );
        bundle.putString("value", newState);

        MediaUtils.reportEvent("click", bundle);
    }

    public static void reportCropConfirm(String state) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_function_crop_page",
            "btn", "confirm"
        );
        bundle.putString("value", state);

        MediaUtils.reportEvent("click", bundle);
    }

    /**
     * Both flags are sent as ints, 1 for true and 0 for false. For example, isEdit true and
     * isChangeRange false send isEdit 1 and isChangeRange 0.
     */
    public static void reportAddSpeedConfirm(boolean isEdit, boolean isChangeRange, String newType) {
        Bundle bundle = CommonUtils.bundleOf(
            "page", "merge_add_speed_dialog",
            "btn", "confirm");
        bundle.putInt("isEdit", isEdit ? 1 : 0);
        bundle.putInt("isChangeRange", isChangeRange ? 1 : 0);
        bundle.putString("value", newType);

        MediaUtils.reportEvent("click", bundle);
    }


}
