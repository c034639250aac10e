/*
 * Plays one audio source at a time through a lazily created singleton MediaPlayer. For each
 * request it first checks on a computation thread that the source has a usable audio track, then
 * sets the data source and prepares it on the main thread. The state and dataSource fields
 * together mark which request is current, and the asynchronous check and the prepared and
 * completion listeners re-check them, so a request that a later play or stop has replaced is
 * dropped. Each transition is copied onto the music picker's selected item, whose row is then
 * refreshed. Failures all go through reportError, which logs them, shows toasts and notifies the
 * result listener.
 */
package app.media.player;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import app.media.files.MusicPickerCallbackImpl;
import app.media.codec.MediaCodecHelper;
import app.media.loader.AudioInfo;
import app.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.VidsMakerApplication;
import com.lanvolia.videoeditor.videocreator.module.picker.MusicPickerActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioPlayer {

    /**
     * Filled lazily by getInstance.
     */
    public static AudioPlayer instance;
    public String dataSource;
    public MediaPlayer mediaPlayer;
    /**
     * Receives onResult(false, msg) from reportError, and onResult(true, "") from PreparedListener
     * when autoPlay is false.
     */
    public PlayerResultCallback listener;
    /**
     * When true, PreparedListener starts playback as soon as preparation ends; when false it only
     * reports success to listener.
     */
    public boolean autoPlay = true;
    /**
     * Every use casts this to MusicPickerCallbackImpl to reach its activity, so any other
     * implementation fails with ClassCastException.
     */
    public PickerCallback pickerCallback;
    /**
     * PREPARED also marks a pending request: play sets it before the format check, and only while
     * it holds does the check go on to setDataSource and does onPrepared start playback.
     */
    public PlayerState state = PlayerState.NONE;
    private static final String TAG = "AudioPlayer";

    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnCompletionListener completionListener;

    public enum PlayerState {
        PREPARED,
        PLAYING,
        STOP,
        COMPLETED,
        ERROR,
        NONE
    }

    /**
     * The three listeners are built once here and attached to the MediaPlayer that play creates on
     * its first call.
     */
    public AudioPlayer() {
        preparedListener = new PreparedListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
    }


    /**
     * Does nothing until a player exists. If stop throws, code 7 is reported and dataSource and
     * state stay as they were. A player that is still preparing is not stopped, but clearing
     * dataSource and leaving PREPARED makes the pending format check and onPrepared both skip it.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch(IllegalStateException e) {
                    reportError("ERROR_STOP_ILLEGALSTATE", 7);
                    return;
                }
            }
            this.dataSource = null;
            state = PlayerState.STOP;
            // Marks the selected picker item STOPPED, refreshes its row, then clears the
            // selection.
            if (pickerCallback != null) {
                MusicPickerCallbackImpl pckCallback = (MusicPickerCallbackImpl)pickerCallback;
                if (MusicPickerActivity.getSelectedMusic(pckCallback.activity) != null) {
                    MusicPickerActivity.getSelectedMusic(pckCallback.activity).playState = AudioInfo.PlayState.STOPPED;
                    MusicPickerActivity.refreshItemForSource(pckCallback.activity, MusicPickerActivity.getGroupIndex(pckCallback.activity), MusicPickerActivity.getItemIndex(pckCallback.activity));
                    MusicPickerActivity.setSelectedMusic(pckCallback.activity, null);
                }
            }
        }
    }

    public interface PlayerResultCallback {
        void onResult(boolean success, String msg);
    }

    /**
     * Declares no methods; see pickerCallback for how it is used.
     */
    public interface PickerCallback {

    }


    /**
     * Creates the player on the first call, marks PREPARED on itself and on the picker item,
     * records dataSource, then checks the format off the main thread. Back on the main thread the
     * result is used only if isPlayingOrPrepared still matches this source, so a later play or
     * stop wins over an earlier request.
     */
    @SuppressLint("CheckResult")
    public final void play(String source) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        state = PlayerState.PREPARED;
        if (pickerCallback != null) {
            MusicPickerCallbackImpl pckCallback = (MusicPickerCallbackImpl)pickerCallback;
            if (MusicPickerActivity.getSelectedMusic(pckCallback.activity) != null) {
                Logger.debug("MusicPickerActivity", "prepared to play : " + MusicPickerActivity.getSelectedMusic(pckCallback.activity).path);
                MusicPickerActivity.getSelectedMusic(pckCallback.activity).playState = AudioInfo.PlayState.PREPARED;
                MusicPickerActivity.refreshItemForSource(pckCallback.activity, MusicPickerActivity.getGroupIndex(pckCallback.activity), MusicPickerActivity.getItemIndex(pckCallback.activity));
            }
        }
        final String source_ = source;
        this.dataSource = source_;
        // 先在后台线程检查音频格式，再回到主线程设置数据源
        Observable.just(source_)
                .map((Function<String, Integer>) this::checkAudioFormat)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // A nonzero code is a failure. A source whose scheme is http, in any letter
                    // case, is reported as a failed download (code 8). Any other source, https
                    // included, gets a message chosen from the code and is reported as code 10;
                    // for example, 2 gives ERROR_DURATION_IS_ZERO.
                    if (integer != 0) {
                        if (isPlayingOrPrepared(source_)) {
                            String scheme = Uri.parse(source_).getScheme();
                            if (scheme != null && TextUtils.equals(scheme.toLowerCase(), "http")) {
                                reportError("ERROR_FAILED_DOWNLOAD_MUSIC", 8);
                            } else {
                                String errorMsg;
                                if (integer == 1) {
                                    errorMsg = "ERROR_NO_AUDIO_FORMAT";
                                } else if (integer == 2){
                                    errorMsg = "ERROR_DURATION_IS_ZERO";
                                } else {
                                    errorMsg = "ERROR_CHANNEL_COUNT_ERROR";
                                }
                                reportError(errorMsg, 10);
                            }
                            // Clearing dataSource makes any later check for this source fail.
                            this.dataSource = null;
                        }
                    } else {
                        if (isPlayingOrPrepared(source_)) {
                            String errorMsg;
                            if (mediaPlayer == null) {
                                errorMsg = "ERROR_PLAYER_IS_NULL";
                                reportError(errorMsg, 2);
                                return;
                            }
                            // isPlayingOrPrepared also accepts PLAYING; this check keeps a source
                            // that is already playing from being reset and restarted.
                            if (state == PlayerState.PREPARED) {
                                // MediaPlayer accepts setDataSource only in its idle state, and
                                // reset returns it there from any state.
                                mediaPlayer.reset();
                                Uri uri = Uri.parse(source_);
                                // A source with no scheme, such as an absolute path, is opened as
                                // a file and passed by descriptor. A source with a scheme, or an
                                // empty source, is passed as a Uri with the application context.
                                if (TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(source_)) {
                                    File file = new File(source_);
                                    try (FileInputStream fis = new FileInputStream(file)) {
                                        FileDescriptor fd = fis.getFD();
                                        mediaPlayer.setDataSource(fd);
                                        fis.close();
                                        this.dataSource = source_;
                                    } catch(FileNotFoundException e) {
                                        errorMsg = "ERROR_FILENOTFOUND";
                                        reportError(errorMsg, 1);
                                        return;
                                    } catch(IOException e) {
                                        reportError("ERROR_IOEXCEPTION", 0);
                                        return;
                                    } catch(IllegalArgumentException | IllegalStateException e) {
                                        reportError("ERROR_SETDATASOURCE_ILLEGALSTATE", 6);
                                        return;
                                    }
                                } else {
                                    try {
                                        mediaPlayer.setDataSource(VidsMakerApplication.appContext, uri);
                                        this.dataSource = source_;
                                    } catch(IOException e) {
                                        reportError("ERROR_IOEXCEPTION", 0);
                                        return;
                                    } catch(IllegalArgumentException | IllegalStateException e) {
                                        reportError("ERROR_SETDATASOURCE_ILLEGALSTATE", 6);
                                        return;
                                    }
                                }
                                try {
                                    // Preparation ends asynchronously, in PreparedListener or in
                                    // ErrorListener.
                                    mediaPlayer.prepareAsync();
                                } catch(IllegalStateException e) {
                                    reportError("ERROR_PREPARE_ILLEGALSTATE", 4);
                                }
                            }
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * The synchronized block makes concurrent first calls create a single instance.
     */
    public static AudioPlayer getInstance() {
        synchronized (AudioPlayer.class) {
            if (instance == null) {
                instance = new AudioPlayer();
            }
        }
        return instance;
    }

    /**
     * True only when a player exists, state is PREPARED or PLAYING, and source equals dataSource
     * as TextUtils.equals compares them, where two nulls count as equal.
     */
    public boolean isPlayingOrPrepared(String source) {
        if (mediaPlayer != null) {
            if ((state == PlayerState.PREPARED || state == PlayerState.PLAYING) && TextUtils.equals(source, dataSource)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets state to ERROR but leaves dataSource as it is. If a picker item is selected, it marks
     * the item ERROR, refreshes its row, logs the failure and clears the selection. Codes 2, 7 and
     * 8 skip the unsupported-music toast, 8 shows a download-failure toast instead, and 10 also
     * logs the message with the item path. The listener is notified whether or not a picker is
     * set.
     */
    public final void reportError(String msg, int errorCode) {
        Logger.debug(TAG, "error msg:"+msg+", code:"+errorCode);
        state = PlayerState.ERROR;
        if (pickerCallback != null) {
            MusicPickerCallbackImpl pckCallback = (MusicPickerCallbackImpl)pickerCallback;
            if (MusicPickerActivity.getSelectedMusic(pckCallback.activity) != null) {
                MusicPickerActivity.getSelectedMusic(pckCallback.activity).playState = AudioInfo.PlayState.ERROR;
                MusicPickerActivity.refreshItemForSource(pckCallback.activity, MusicPickerActivity.getGroupIndex(pckCallback.activity), MusicPickerActivity.getItemIndex(pckCallback.activity));
                if (errorCode != 2 && errorCode != 7 && errorCode != 8) {
                    app.media.bytes.MediaUtils.showShortToast(R.string.vids_nonsupport_music);
                    if (errorCode == 10) {
                        MusicPickerActivity.logFormatErrorFor(pckCallback.activity, MusicPickerActivity.getSelectedMusic(pckCallback.activity).path, msg);
                    }
                } else if (errorCode == 8) {
                    app.media.bytes.MediaUtils.showShortToast(R.string.vids_fail_download_music);
                }
                MusicPickerActivity.logPlayFailureFor(pckCallback.activity, MusicPickerActivity.getSelectedMusic(pckCallback.activity).displayName, String.valueOf(errorCode));
                MusicPickerActivity.logPlayErrorFor(pckCallback.activity, "pick music error:"+errorCode+"_"+MusicPickerActivity.getSelectedMusic(pckCallback.activity).path);
                MusicPickerActivity.setSelectedMusic(pckCallback.activity, null);
            }
        }
        if (listener != null) {
            listener.onResult(false, msg);
        }
    }


    /**
     * @param source
     * @return 0:正常； 1:无音轨； 2:时长为0； 3:声道数不支持
     */
    public final int checkAudioFormat(String source) {
        // Only the first track format is examined; a null entry gives 1, no audio track.
        MediaFormat audioFormat = MediaCodecHelper.getTrackFormats(source)[0];
        if (audioFormat == null) {
            return 1;
        } else {
            // Missing keys read as 0, so a format without a channel count gives 3 and one without
            // a duration gives 2. For example, 2 channels with 180000000 µs gives 0, while 6
            // channels gives 3 without the duration ever being read.
            int channelCount = app.media.bytes.MediaUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_CHANNEL_COUNT, 0);// (1, 2) 单2双
            if (channelCount > 0 && channelCount <= 2) {
                long durationUs = app.media.bytes.MediaUtils.getLongOrDefault(audioFormat, MediaFormat.KEY_DURATION, 0L);
                if (durationUs <= 0) {
                    return 2;
                }
            } else {
                return 3;
            }
        }
        return 0;
    }
}
