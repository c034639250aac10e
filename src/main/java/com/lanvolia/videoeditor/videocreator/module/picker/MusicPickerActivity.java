/*
 * Hosts a music picker screen that shows a local music list fragment, previews tracks through the
 * shared AudioPlayer singleton, and returns one chosen AudioInfo to the caller as the activity
 * result. The fragment reports taps through onPlayClicked and onAddClicked. Both first map the
 * tapped indices with resolvePlayPosition, then either preview through playMusic or, for adding,
 * probe the file by playing it without auto-start and finish on success. Online items get network
 * checks and an optional confirmation dialog, and the downloading flag rejects further taps while
 * it is set. Static helpers read and write the activity's state and call its methods from outside
 * the class.
 */
package com.lanvolia.videoeditor.videocreator.module.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.dialog.CustomDialog;
import app.media.bytes.MediaUtils;
import app.media.codec.MediaCodecHelper;
import app.media.files.MusicDownloadCancelListener;
import app.media.files.MusicDownloadOkListener;
import app.media.files.MusicPlayCancelListener;
import app.media.files.MusicPlayOkListener;
import app.media.files.MusicPickerCallbackImpl;
import app.media.files.TitleReceiver;
import app.media.loader.AudioInfo;
import media.picker.LocalMusicFragment;
import media.picker.MusicPickerState;
import app.media.player.AudioPlayer;
import app.media.scan.OnlineMusicFileManager;
import app.media.text.CommonUtils;
import app.music.ui.directory.item.AudioActionListener;
import app.prefs.AppPreferences;
import app.core.storage.task.ThreadUtils;
import app.util.Logger;
import app.util.VideoUtils;

import com.lanvolia.videoeditor.videocreator.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MusicPickerActivity extends BaseActivity
    implements AudioActionListener {
  public TextView titleView;
  /**
   * Last track started by playMusic. A second tap on a track with the same displayName only stops
   * playback, and the field is not cleared then.
   */
  public AudioInfo selectedMusic;
  /**
   * groupIndex and itemIndex are written only by playMusic and hold the resolved position of the
   * last previewed track.
   */
  public int groupIndex;
  public int itemIndex;
  public AudioPlayer musicPlayer;
  public AudioPlayer.PickerCallback playbackListener;
  public LocalMusicFragment sourceFragment;
  public BroadcastReceiver receiver;
  /**
   * While true, onPlayClicked and onAddClicked show a toast and return without doing anything
   * else.
   */
  public boolean downloading = false;
  /**
   * Set to "local" in onCreate. It drives the analytics labels and the refresh check in
   * refreshItemForSource.
   */
  public String sourceType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    musicPlayer = AudioPlayer.getInstance();
    sourceType = "local";
    setContentView(R.layout.vids_video_edit_music_picker_layout);
    View backBtn = this.findViewById(R.id.vids_back);
    backBtn.setOnClickListener(v -> finish());

    titleView = (TextView) findViewById(R.id.vids_title);
    sourceFragment = new LocalMusicFragment();
    // Routes the fragment's play and add taps to this activity's AudioActionListener methods.
    sourceFragment.itemListener = this;
    MediaUtils.analytics.logEvent("local_music", null);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.videocreator.action.SET_TITLE");
    // receiver is already non-null here because the instance initializer at the end of the class
    // runs during construction, before onCreate.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(receiver, filter);
    getSupportFragmentManager().beginTransaction()
        .add(R.id.vids_maker_settings_content, sourceFragment)
        .commitAllowingStateLoss();
    // Runs the add right away so the fragment and its adapter are attached before any tap reaches
    // resolvePlayPosition.
    getSupportFragmentManager().executePendingTransactions();
  }

  @Override
  public void onPause() {
    super.onPause();
    // onPause and onStop both stop preview playback, so no audio keeps playing once the screen is
    // hidden.
    musicPlayer.stop();
  }

  @Override
  public void onStop() {
    super.onStop();
    musicPlayer.stop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The player is a process-wide singleton, so its underlying media player is released and its
    // callbacks are cleared. Otherwise it would keep references to this destroyed activity.
    AudioPlayer player = this.musicPlayer;
    if (player.mediaPlayer != null) {
      player.stop();
      player.mediaPlayer.release();
      player.mediaPlayer = null;
      player.dataSource = null;
    }
    player.listener = null;
    player.pickerCallback = null;
    LocalBroadcastManager.getInstance(this)
        .unregisterReceiver(receiver);
  }

  public final void logPlayError(String typeStr) {
    MediaUtils.analytics.logEvent("play_audio_error", typeStr);
  }

  public final void logEvent(String eventName, String value) {
    MediaUtils.analytics.logEvent(eventName, value);
  }

  /**
   * Toggles preview playback. A tap on the track that is already selected only stops it. Any other
   * track stops the current one, records the indices and plays with autoPlay on. pickerCallback
   * gets the picker callback and the add-flow listener is cleared.
   */
  public final void playMusic(int dirIndex, int musicIndex, final AudioInfo music) {
    if (this.selectedMusic != null && TextUtils.equals(music.displayName, this.selectedMusic.displayName)) {
      musicPlayer.stop();
    } else {
      musicPlayer.stop();
      groupIndex = dirIndex;
      itemIndex = musicIndex;
      this.selectedMusic = music;
      AudioPlayer player = musicPlayer;
      String path = music.path;
      AudioPlayer.PickerCallback listener = this.playbackListener;
      player.autoPlay = true;
      player.pickerCallback = listener;
      player.listener = null;
      player.play(path);
    }
  }

  /**
   * Builds the label as sourceType, path and type joined by underscores. For example "local",
   * "song" and "3" give "local_song_3".
   */
  public final void logPlayFailure(String path, String type) {
    StringBuilder typeStr = new StringBuilder();
    CommonUtils.appendAll(typeStr, sourceType,
        "_", path, "_");
    type = typeStr.append(type).toString();
    MediaUtils.analytics.logEvent("musicplay_fail", type);
  }

  @Override
  public void onPlayClicked(boolean isOnline, int dirIndex, int musicIndex, final AudioInfo music) {
    if (downloading) {
      MediaUtils.showShortToast(R.string.vids_download_online_music_toast);
      return;
    }
    // The analytics event tells a stop tap, where this track is already playing or prepared, from
    // a play tap.
    if (musicPlayer.isPlayingOrPrepared(music.path)) {
      MediaUtils.analytics.logEvent("music_select_stop", null);
    } else {
      // Local taps are labelled with their index, for example "local_5". Online taps are labelled
      // only "online".
      String typeStr = isOnline ? "online" : "local_" + musicIndex;
      MediaUtils.analytics.logEvent("music_select_play", typeStr);
    }

    int[] position = resolvePlayPosition(isOnline, dirIndex, musicIndex, music);
    if (isOnline) {
      int playDir = position[0];
      int playIndex = position[1];
      if (VideoUtils.isNetworkAvailable(this)) {
        // type 4 is a mobile connection
        if (VideoUtils.getNetworkType(this) == 4 &&
            !MusicPickerState.pickerVisible) {
          showConfirmDialog(this,
              getString(R.string.vids_mobile_network_play_prompt),
              new MusicPlayOkListener(this, playDir, playIndex, music),
              new MusicPlayCancelListener(this));
          MediaUtils.analytics.logEvent("musicplay_nowifi", null);
        } else {
          playMusic(playDir, playIndex, music);
        }
      } else {
        MediaUtils.showShortToast(R.string.vids_fail_play_music);
        // Online play without any network is logged with failure type 3.
        logPlayFailure(music.displayName, String.valueOf(3));
      }
    } else {
      playMusic(position[0], position[1], music);
    }
  }

  @Override
  public void onAddClicked(boolean isOnline, int dirIndex, int musicIndex, final AudioInfo music) {
    if (downloading) {
      MediaUtils.showShortToast(R.string.vids_download_online_music_toast);
      return;
    }
    // typeStr ends as "local_<index>" or "online_<category>_<index>". It uses the unresolved
    // musicIndex because position is computed only afterwards.
    boolean currentIsOnline = TextUtils.equals(sourceType, "online");
    String typeStr = currentIsOnline ? "online" : "local";
    typeStr += currentIsOnline ? CommonUtils.builder("_")
        .append(MusicPickerState.categoryName).toString() : "";
    typeStr += "_" + musicIndex;
    MediaUtils.analytics.logEvent("music_select", typeStr);

    int[] position = resolvePlayPosition(isOnline, dirIndex, musicIndex, music);
    dirIndex = position[0];
    musicIndex = position[1];

    if (isOnline) {
      // A selected online item is treated as already downloaded. It is marked completed, its
      // duration is read from the file, its timestamp is saved and the activity finishes with it.
      if (music.selected) {
        String path = music.path;
        Logger.info("MusicPickerActivity", "downlaod success, " +
            "position = " + musicIndex + "," + path);
        music.setDownloadState(AudioInfo.DownloadState.COMPLETED);
        music.path = path;
        music.selected = true;
        music.duration = VideoUtils.getVideoDuration(path);
        AppPreferences.getInstance(this)
            .saveTimestamp(OnlineMusicFileManager.getInstance()
                .getFileName(path));
        finishWithSelection(music);
        MediaUtils.analytics.logEvent("musicdown_success", isOnline ?
            "online" : "local");
        // The media store insert runs on a background thread after finishWithSelection, so it does
        // not delay returning the result.
        ThreadUtils.execute(() -> VideoUtils.insertAudioToMediaStore(this, path));
        return;
      }

      if (!VideoUtils.isNetworkAvailable(this)) {
        MediaUtils.showShortToast(R.string.vids_fail_download_music);
        typeStr = CommonUtils.builder("online")
            .append(CommonUtils.builder("_")
                .append(MusicPickerState.categoryName).toString())
            .append("_").append(music.displayName).toString();
        typeStr += "_error no network";
        MediaUtils.analytics.logEvent("musicdown_fail", typeStr);
        return;
      }

      // Set before the mobile-network dialog, so taps are rejected while the dialog is open. The
      // flag is not reset anywhere in this method.
      downloading = true;
      // type 4 is a mobile connection
      if (VideoUtils.getNetworkType(this) == 4 &&
          !MusicPickerState.pickerVisible) {
        showConfirmDialog(this,
            getString(R.string.vids_mobile_network_download_prompt),
            new MusicDownloadOkListener(this, dirIndex,
                musicIndex, music),
            new MusicDownloadCancelListener(this));
        MediaUtils.analytics.logEvent("musicdown_nowifi", null);
        return;
      }

      prepareMusic(dirIndex, musicIndex, music);
      return;
    }

    // For local items, playback is used as a format probe. With autoPlay off, the listener result
    // decides between returning the track and reporting a format error.
    musicPlayer.stop();
    AudioPlayer player = musicPlayer;
    String path = music.path;
    AudioPlayer.PlayerResultCallback callback = (result, playInfo) -> {
      if (result) {
        AppPreferences.getInstance(this)
            .saveTimestamp(OnlineMusicFileManager.getInstance()
                .getFileName(music.path));
        // A duration of 0 is taken to mean unknown, so it is read from the file before the track
        // is returned.
        if (music.duration == 0) {
          long duration = VideoUtils.getVideoDuration(music.path);
          music.duration = duration;
        }
        finishWithSelection(music);
      } else {
        Logger.info("MusicPickerActivity", "add music,type is not supported.");
        MediaUtils.showShortToast(R.string.vids_nonsupport_music);
        logFormatError(music.path, playInfo);
      }
    };
    player.pickerCallback = null;
    player.autoPlay = false;
    player.listener = callback;
    player.play(path);
  }

  /**
   * Maps a tapped index pair to {groupPosition, indexInItsList}. If dirIndex is 0 and the item is
   * local, the group is adapter item music.progress. For example, musicIndex 5, progress 2 and the
   * track at index 3 of group 2 give {5, 3}. With a nonzero dirIndex, online gives {0, musicIndex}
   * and local gives {the track's index in group 0, musicIndex}. indexOf yields -1 if the track is
   * absent.
   */
  public final int[] resolvePlayPosition(boolean isOnline, int dirIndex,
                                         int musicIndex, final AudioInfo music) {
    int groupPosition;
    if (dirIndex == 0) {
      if (isOnline) {
        groupPosition = musicIndex;
      } else {
        int indexInGroup = sourceFragment.adapter.items.get(music.progress).items.indexOf(music);
        groupPosition = musicIndex;
        musicIndex = indexInGroup;
      }
    } else if (isOnline) {
      groupPosition = 0;
    } else {
      groupPosition = sourceFragment.adapter.items.get(0).items.indexOf(music);
    }

    Logger.info("MusicPickerActivity", "dirIndex=" + dirIndex
        + ", " + groupPosition + ", " + musicIndex);
    return new int[]{groupPosition, musicIndex};
  }

  /**
   * Reports why a local file failed the playback probe. It sends the first track's MIME, a
   * container type guessed from the first 12 bytes and the file name, together with the player's
   * message.
   */
  public final void logFormatError(String musicPath, String playInfo) {
    MediaFormat[] formats = MediaCodecHelper.getTrackFormats(musicPath);
    String type = "";
    String mime = "";
    // Only the first track format is consulted. mime stays empty when that slot is null.
    if (null != formats[0]) {
      mime = formats[0].getString(MediaFormat.KEY_MIME);
    }

    // read the file header to guess the container type
    byte[] header = new byte[12];
    boolean read = false;
    // The do-while(false) is a block that can be left with break, so a missing path or file skips
    // the read and leaves read false.
    do {
      if (TextUtils.isEmpty(musicPath)
          || !new File(musicPath).exists() || 0 == header.length) {
        break;
      }
      File file = new File(musicPath);
      FileInputStream stream = null;
      try {
        stream = new FileInputStream(file);
        // Only a full 12-byte read counts. A shorter file is reported as "unknown".
        read = stream.read(header) == header.length;
      } catch (IOException ignored) {
        read = false;
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException ignored) {
          }
        }
      }
    } while (false);
    if (read) {
      boolean same = false;
      if (header.length >= 12) {
        byte[] ftyp = "ftypdash".getBytes();
        same = true;
        // Bytes 4 to 11 are compared with "ftypdash". Any mismatch means the type is not dash.
        for (int i = 4; i < 12; i++) {
          if (ftyp[i - 4] != header[i]) {
            same = false;
            break;
          }
        }
      }
      if (same) {
        type = "dash";
      } else {
        boolean isAac;
        if (header.length >= 2) {
          // AAC is matched by a first byte of 0xFF and a second byte whose bits under mask 0xF6
          // equal 0xF0. For example, FF F1 matches because F1 & F6 = F0. Failing that, the first
          // four bytes must spell "ADIF".
          isAac = (header[0] & 0xFF) == 0xFF && (header[1] & 0xF6) == 0xF0;
        } else {
          isAac = false;
        }
        if (!isAac) {
          if (header.length >= 4) {
            isAac = Arrays.equals(Arrays.copyOf(header,
                4), "ADIF".getBytes());
          } else {
            isAac = false;
          }
        }
        if (isAac) {
          type = "aac";
        } else {
          boolean isMp3;
          if (header.length >= 3) {
            isMp3 = Arrays.equals(Arrays.copyOf(header,
                3), "ID3".getBytes());
            if (!isMp3) {
              // If the file does not start with "ID3", a first byte of 0xFF and a second byte
              // whose bits under mask 0xFE equal 0xFA count as mp3. For example, FF FB fails the
              // AAC test (FB & F6 = F2) but passes here (FB & FE = FA).
              isMp3 = (header[0] & 0xFF) == 0xFF && (header[1] & 0xFE) == 0xFA;
            }
          } else {
            isMp3 = false;
          }
          if (isMp3) {
            type = "mp3";
          } else {
            type = "unknown";
          }
        }
      }
    } else {
      type = "unknown";
    }

    String name = "";
    if (!TextUtils.isEmpty(musicPath)) {
      File file = new File(musicPath);
      // The name is reported only for an existing regular file and stays empty otherwise.
      if (file.exists() && file.isFile()) {
        name = file.getName();
      }
    }

    Logger.info("MusicPickerActivity", "name = "
        + name + ", mime = " + mime + " " +
        ", type = " + type + ", msg = " + playInfo);

    Bundle params = new Bundle();
    params.putString("trigger_point", "add_music_format_error");
    params.putString("name", name);
    params.putString("mime", mime);
    params.putString("type", type);
    params.putString("error_msg", playInfo);
    MediaUtils.reportEvent("media_info", params);
  }

  public final void prepareMusic(int dirIndex, int musicIndex, final AudioInfo music) {
    music.setDownloadState(AudioInfo.DownloadState.PREPARED);
  }

  /**
   * Shows a cancelable two-button dialog. The message text goes into the emoji_message view, and
   * emoji_title is passed with View.GONE.
   */
  public final void showConfirmDialog(Context context,
                                      String text,
                                      DialogInterface.OnClickListener confirmListener,
                                      DialogInterface.OnClickListener cancelListener) {
    View contentView = LayoutInflater.from(context)
        .inflate(R.layout.vids_emoji_dialog_layout, null);
    TextView emojiText = (TextView) CommonUtils.setVisibilityAndFind(contentView,
        R.id.emoji_title, View.GONE,
        R.id.emoji_message);
    emojiText.setText(text);
    CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
    dialogBuilder.customView = contentView;
    dialogBuilder.setPositiveButton(R.string.vids_common_confirm, confirmListener);
    dialogBuilder.setNegativeButton(R.string.vids_common_cancel, cancelListener);
    dialogBuilder.cancelable = true;
    dialogBuilder.createAndShow();
  }

  /**
   * Returns the choice under "SELECTED_MEDIAS" as a list of at most one item, which is empty when
   * the argument is null. finish() only schedules closing, so the analytics call after it still
   * runs.
   */
  public final void finishWithSelection(AudioInfo selectedMusic) {
    ArrayList<AudioInfo> selectedList = new ArrayList<>();
    if (selectedMusic != null) {
      selectedList.add(selectedMusic);
    }
    Intent result = new Intent();
    result.putParcelableArrayListExtra(
        "SELECTED_MEDIAS", selectedList);
    this.setResult(Activity.RESULT_OK, result);
    this.finish();
    MediaUtils.analytics.logEvent("music_select_suc", sourceType);
  }

  public static void logPlayErrorFor(MusicPickerActivity activity,
                                     String typeStr) {
    activity.logPlayError(typeStr);
  }

  public static void logEventFor(MusicPickerActivity activity, String str,
                                 String str1) {
    activity.logEvent(str, str1);
  }

  /**
   * Redraws one adapter row, only when the source is local. In layout mode 0 the row is dirIndex,
   * and otherwise it is itemIndex.
   */
  public static void refreshItemForSource(MusicPickerActivity activity,
      int dirIndex, int itemIndex) {
    if (activity.sourceType == "local") {
      if (activity.sourceFragment.adapter.layoutMode == 0) {
        activity.sourceFragment.adapter
            .notifyItemRangeChanged(dirIndex, 1);
      } else {
        activity.sourceFragment.adapter
            .notifyItemRangeChanged(itemIndex, 1);
      }
    }
  }

  /**
   * Returns the value passed in, not the previous flag.
   */
  public static boolean setDownloading(MusicPickerActivity activity, boolean downloading) {
    activity.downloading = downloading;
    return downloading;
  }

  public static int getGroupIndex(MusicPickerActivity activity) {
    return activity.groupIndex;
  }

  public static int getItemIndex(MusicPickerActivity activity) {
    return activity.itemIndex;
  }

  public static AudioInfo setSelectedMusic(MusicPickerActivity activity,
      AudioInfo selectedMusic) {
    activity.selectedMusic = selectedMusic;
    return activity.selectedMusic;
  }

  public static AudioInfo getSelectedMusic(MusicPickerActivity activity) {
    return activity.selectedMusic;
  }

  public static TextView getTitleView(MusicPickerActivity activity) {
    return activity.titleView;
  }

  public static void playMusicFor(MusicPickerActivity vids, int dirIndex,
      int musicIndex, AudioInfo music) {
    vids.playMusic(dirIndex, musicIndex, music);
  }

  public static void prepareMusicFor(MusicPickerActivity activity, int dirIndex,
      int musicIndex, AudioInfo music) {
    activity.prepareMusic(dirIndex, musicIndex, music);
  }

  public static void logFormatErrorFor(MusicPickerActivity activity,
      String musicPath, String playInfo) {
    activity.logFormatError(musicPath, playInfo);
  }

  public static void logPlayFailureFor(MusicPickerActivity activity,
      String path, String type) {
    activity.logPlayFailure(path, type);
  }

  {
    // The SparseArray is created and not kept. playbackListener and receiver are built here with
    // this activity, before onCreate registers the receiver.
    new SparseArray<View>();
    playbackListener = new MusicPickerCallbackImpl(this);
    receiver = new TitleReceiver(this);
  }
}
