/*
 * Full-screen video player screen that works out what to play from its launching intent, then
 * connects a VMVideoPlayer view to playback, error, share, edit and delete actions. onCreate reads
 * the intent on a computation thread and fills path, uri, remote, useUri, mediaInfo and from. Only
 * after that, back on the main thread, does it look up the player view and install listeners, so
 * player stays null until then and most methods check it first. Local files get cut, share and,
 * for path launches, delete buttons, while http sources get buffering feedback instead. Playback
 * position is saved in onPause and restored in onStart, and the static helpers expose state to the
 * listener classes.
 */
package com.lanvolia.videoeditor.videocreator.module.player;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.media.files.MediaFiles;
import app.media.model2.MediaEntity;
import app.media.model2.VideoInfo;
import app.permission.constants.StoragePermissions;
import app.player.listeners.BaseMediaController;
import app.player.listeners.DeleteVideoReceiver;
import app.player.listeners.PlayerChoiceListener;
import app.player.listeners.PlayerTranslateCallback;
import app.media.codec.FrameSize;
import app.util.VideoUtils;
import app.videocreator.result.VideoDeleteHandler;
import media.model.MediaItem;

import com.lanvolia.videoeditor.videocreator.R;
import com.lanvolia.videoeditor.videocreator.base.ui.DialogActivity;
import com.lanvolia.videoeditor.videocreator.module.videos.merge.MergeVideoAndImageActivity;

import java.io.File;
import java.util.ArrayList;

public class PlayerActivity extends BaseActivity implements BaseMediaController.VisibilityListener {
    /**
     * Set only when the intent has a video MIME type and data; useUri then stays true and playback
     * goes through setVideoURI.
     */
    public Uri uri;
    /**
     * Copied from the "from" extra; the values "notification" and "dialog" make completion show
     * the controller again.
     */
    public String from;
    /**
     * Guards savePlaybackState, so a second pause before a restore cannot overwrite the saved
     * position; restorePlaybackState clears it.
     */
    public boolean paused;
    public View loadingView;
    public VMVideoPlayer player;
    public String path;
    public boolean wasPlaying = false;
    /**
     * Cleared when the intent has no video type, so the player is fed path instead of uri and the
     * delete button is offered.
     */
    public boolean useUri = true;
    /**
     * Set when sharing starts so repeated share taps are ignored until setSharing resets it.
     */
    public boolean sharing = false;
    /**
     * True when path's scheme starts with "http" in any case; it skips orientation probing and the
     * cut, share and delete buttons.
     */
    public boolean remote = false;
    /**
     * Captured in savePlaybackState; restorePlaybackState only seeks when it is above zero.
     */
    public int savedPosition;
    public VideoInfo mediaInfo;
    /**
     * Recorded when delete is tapped and read from outside through isPlayingBeforeDelete.
     */
    public boolean wasPlayingBeforeDelete;
    /**
     * Holds the intent-parsing subscription so onDestroy can dispose it before the main-thread
     * step runs on a destroyed screen.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Listens for the local DELETE_VIDEO broadcast; registered at the end of onCreate and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver deleteReceiver = new DeleteVideoReceiver(PlayerActivity.this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true lays the content out behind the system bars but keeps them shown until the
        // controller hides.
        setSystemUiVisibility(true);
        setContentView(R.layout.vids_player_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // Without an intent there is nothing to play, so the screen closes before any parsing is
        // scheduled.
        if (intent == null) {
            finish();
            return;
        }
        // Parsing and the media lookup run on the computation scheduler and write straight into
        // fields; the returned true only triggers the main-thread subscriber.
        Disposable subscribe = Observable.just(intent)
                .map((Function<Intent, Boolean>) intent2 -> {
                    String type = intent2.getType();
                    String fromIntentFilter = intent2.getStringExtra("from");
                    // No type, or a type without "video", is treated as a path launch such as the
                    // one launch() builds. For example, a path with scheme "HTTPS" lowercases to
                    // "https" and sets remote, while a plain file path has no scheme and stays
                    // local.
                    if (TextUtils.isEmpty(type) || !type.contains("video")) {
                        path = intent2.getStringExtra("path");
                        useUri = false;
                        String scheme = path == null ? null : Uri.parse(path).getScheme();
                        if (!TextUtils.isEmpty(scheme) && scheme.toLowerCase().startsWith("http")) {
                            remote = true;
                        }
                    } else {
                        // Video-typed intents use their data Uri, and path falls back to the Uri's
                        // own path when no file path resolves. If data is null, path stays null
                        // and the subscriber finishes the screen.
                        Uri retrieveVideoUri = intent2.getData();
                        if (retrieveVideoUri != null) {
                            uri = retrieveVideoUri;
                            String filePath = VideoUtils.getFilePathFromUri(PlayerActivity.this, uri);
                            path = TextUtils.isEmpty(filePath) ? uri.getPath() : filePath;
                        }
                    }
                    // mediaInfo stays null when path is empty or the lookup finds nothing, and
                    // share then does nothing.
                    MediaEntity mediaInfo2 = TextUtils.isEmpty(path) ? null
                            : MediaFiles.queryMediaInfo(PlayerActivity.this, new File(path));
                    if (mediaInfo2 != null) {
                        mediaInfo = MediaFiles.buildFileItem(mediaInfo2);
                    }
                    from = fromIntentFilter;
                    return true;
                }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(openMovieFile -> {
                    // An empty path means neither branch produced a source, so the screen closes
                    // with the generic error toast.
                    if (TextUtils.isEmpty(path)) {
                        finish();
                        app.media.bytes.MediaUtils.showToast(PlayerActivity.this, getString(R.string.VideoView_error_text_unknown),
                                Toast.LENGTH_LONG);
                        return;
                    }
                    if (!remote) {
                        FrameSize size = VideoUtils.getVideoSize(path);
                        int videoWidth = size.width;
                        int videoHeight = size.height;
                        // A zero width or height counts as portrait: 1920x1080 gives landscape,
                        // while 1080x1920 or 0x0 gives portrait.
                        boolean videoLandscape = videoWidth > videoHeight && videoWidth != 0 && videoHeight != 0;
                        setRequestedOrientation(videoLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // The view is looked up here instead of right after setContentView, so until
                    // this runs every player field access sees null.
                    player = (VMVideoPlayer) findViewById(R.id.media_player);

                    loadingView = findViewById(R.id.media_controller_loading);
                    if (useUri) {
                        player.setVideoURI(uri);
                    } else {
                        player.setVideoPath(path);
                    }
                    player.startPlayback();
                    player.setOnControllerVisibilityChangeListener(PlayerActivity.this);
                    // Code 200 selects the progressive-playback message and any other code the
                    // unknown-error message. Closing the dialog in any way finishes the screen.
                    player.setOnErrorListener((mediaPlayer, what, extra, reason) -> {
                        int error = what == 200 ?
                                R.string.VideoView_error_text_invalid_progressive_playback :
                                R.string.VideoView_error_text_unknown;
                        CustomDialog builder = new CustomDialog(PlayerActivity.this);
                        builder.setTitleVisible(false);
                        builder.setCloseButtonVisible(false);
                        Context context = getApplicationContext();
                        View customView = LayoutInflater.from(context)
                                .inflate(R.layout.vids_emoji_dialog_layout, null);
                        customView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
                        TextView message = (TextView) customView.findViewById(R.id.emoji_message);
                        message.setText(error);
                        builder.setCustomView(customView);
                        builder.setPositiveButton(R.string.VideoView_error_button, (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.setOnDismissListener(dialog -> finish());
                        // Outside touches cannot close the dialog, so the user has to press the
                        // button.
                        builder.setCanceledOnTouchOutside(false);
                        builder.show();
                        return true;
                    });
                    player.setOnBackClickListener(v -> finish());
                    if (!remote) {
                        // On permission grant, the edit screen opens with one MediaItem built from
                        // path with mimeType "video". The activity finishes right after making the
                        // request, without waiting for the permission result.
                        player.setOnCutClickListener(v -> {
                            VideoUtils.requestPermission(PlayerActivity.this, aBoolean -> {
                                if (aBoolean) {
                                    String filePath = path;
                                    ArrayList<MediaItem> mediaItems = new ArrayList<>();
                                    MediaItem item = new MediaItem();
                                    item.path = filePath;
                                    item.mimeType = "video";
                                    mediaItems.add(item);
                                    MergeVideoAndImageActivity.start(PlayerActivity.this, mediaItems);
                                }
                            },"player_video_edit",StoragePermissions.storagePermissions);

                            finish();
                        });
                        player.setOnShareClickListener(v -> {
                            // Pauses and records the position before sharing so playback can be
                            // restored when the screen returns.
                            savePlaybackState();
                            if (sharing) return;
                            sharing = true;
                            PlayerTranslateCallback callback = new PlayerTranslateCallback(PlayerActivity.this);
                            if (mediaInfo != null) {
                                VideoUtils.shareVideo(PlayerActivity.this, mediaInfo, callback);
                            }
                        });
                        // Delete is only offered for path launches, since a Uri launch may have no
                        // deletable file.
                        if (!useUri) {
                            player.setOnDeleteClickListener(v -> {
                                // Playback pauses while the prompt is shown, and the earlier
                                // playing state is kept for whoever handles the answer.
                                wasPlayingBeforeDelete = player.isPlaying();
                                if (wasPlayingBeforeDelete) {
                                    player.pausePlayback();
                                }
                                String filePath = path;
                                PlayerChoiceListener choiceListener = new PlayerChoiceListener(PlayerActivity.this);
                                VideoDeleteHandler deleteHandler = new VideoDeleteHandler(PlayerActivity.this, filePath);
                                deleteHandler.callback = choiceListener;
                                View promptView = LayoutInflater.from(deleteHandler.context)
                                        .inflate(R.layout.vids_emoji_dialog_layout, null);
                                promptView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
                                promptView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
                                ((TextView) promptView.findViewById(R.id.emoji_message))
                                        .setText(R.string.vids_delete_local_video_prompt);
                                // The prompt has no title and can be cancelled; the positive
                                // button goes to deleteHandler.onDeleteConfirmed, and the negative
                                // button only closes the prompt.
                                CustomDialog.Builder deleteDialog = new CustomDialog.Builder(deleteHandler.context);
                                deleteDialog.titleText = null;
                                deleteDialog.customView = promptView;
                                deleteDialog.cancelable = true;
                                deleteDialog.setPositiveButton(R.string.vids_common_delete, deleteHandler::onDeleteConfirmed);
                                deleteDialog.setNegativeButton(R.string.vids_common_cancel, null);
                                Context handlerContext = deleteHandler.context;
                                if (handlerContext instanceof Activity) {
                                    deleteDialog.buildDialog(handlerContext).show();
                                } else {
                                    // Without an activity the dialog is hosted by DialogActivity
                                    DialogActivity.start(handlerContext, deleteDialog, true, false, null);
                                }
                            });
                        }
                    } else {
                        // For remote streams, buffering start hides the play button and shows the
                        // loading view, and buffering end reverses both.
                        player.setOnInfoListener((mediaPlayer, what, extra) -> {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    if (player != null) player.setPlayBtnVisibility(false);
                                    setControlsVisible(true);
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    if (player != null) player.setPlayBtnVisibility(true);
                                    setControlsVisible(false);
                                    break;
                            }
                            return false;
                        });
                    }
                    // Once prepared, the loading view is hidden and the play button shown.
                    player.setOnPreparedListener(mediaPlayer -> {
                        if (player != null) {
                            player.setPlayBtnVisibility(true);
                            setControlsVisible(false);
                        }
                    });
                    // Completion brings the controller back only when the screen was opened from a
                    // notification or dialog.
                    player.setOnCompletionListener(mediaPlayer -> {
                        if (TextUtils.equals(from, "notification") || TextUtils.equals(from, "dialog")) {
                            player.showDefault();
                        }
                    });

                    // Toggles between pause and start, then refreshViews syncs the button with
                    // isPlaying.
                    player.setOnPauseClickListener((v) -> {
                        if (player.isPlaying()) {
                            player.pausePlayback();
                        } else {
                            player.startPlayback();
                        }
                        player.refreshViews();
                    });
                    player.applyCutoutMargin();
                });
        disposables.add(subscribe);
        // The receiver is registered straight away, whatever the parsing later decides.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.videocreator.action.DELETE_VIDEO");
        LocalBroadcastManager.getInstance(PlayerActivity.this).registerReceiver(deleteReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Disposing first stops a pending parse result from touching a destroyed screen.
        super.onDestroy();
        disposables.dispose();
        if (player != null) {
            player.releasePlayer();
        }
        // Any exception from unregistering is swallowed so teardown still completes.
        try {
            LocalBroadcastManager.getInstance(PlayerActivity.this).unregisterReceiver(deleteReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only toggles the loading view; INVISIBLE keeps its layout space, so the controls do not
     * shift.
     */
    public final void setControlsVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * true sets only the layout flags, so the bars stay visible; false also hides the status and
     * navigation bars in immersive, low-profile mode.
     */
    public final void setSystemUiVisibility(boolean show) {
        int flags;
        if (show) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Maps controller fades to system bars: VISIBLE shows them, INVISIBLE hides them, and other
     * values such as GONE are ignored.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        boolean visible;
        switch (visibility) {
            case View.VISIBLE:
                visible = true;
                break;
            case View.INVISIBLE:
                visible = false;
                break;
            default:
                return;
        }
        setSystemUiVisibility(visible);
    }

    @Override
    public void finish() {
        // Releasing here stops playback as soon as finish is called, before the activity is torn
        // down.
        if (player != null) {
            player.releasePlayer();
        }
        super.finish();
    }

    /**
     * Does nothing if already paused or the player is not built yet; otherwise it snapshots
     * position and playing state, then pauses.
     */
    public final void savePlaybackState() {
        if (!paused && player != null) {
            paused = true;
            savedPosition = player.getCurrentPosition();
            wasPlaying = player.isPlaying();
            player.pausePlayback();
        }
    }

    /**
     * paused is always cleared, but the seek and resume only happen for a positive saved position.
     * On the first onStart, savedPosition is 0, so the player, which is still null, is never
     * touched.
     */
    public final void restorePlaybackState() {
        paused = false;
        if (savedPosition > 0) {
            player.seekToPosition(savedPosition);
            if (wasPlaying) {
                player.startPlayback();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().invalidate();
        if (player != null) {
            player.applyCutoutMargin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        savePlaybackState();
    }

    @Override
    public void onStart() {
        super.onStart();
        restorePlaybackState();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * NEW_TASK lets non-activity contexts start the screen, and CLEAR_TOP clears activities above
     * an existing instance. The intent carries no type, so onCreate takes the path branch.
     */
    public static void launch(Context context, String path, String from) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Static accessors let the listener classes read and change this screen's state.
     */
    public static String getPath(PlayerActivity playerActivity) {
        return playerActivity.path;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setSharing(PlayerActivity playerActivity, boolean sharing) {
        return playerActivity.sharing = sharing;
    }

    public static boolean isPlayingBeforeDelete(PlayerActivity player) {
        return player.wasPlayingBeforeDelete;
    }

    public static VMVideoPlayer getPlayer(PlayerActivity player) {
        return player.player;
    }

    public static void restoreState(PlayerActivity player) {
        player.restorePlaybackState();
    }
}
