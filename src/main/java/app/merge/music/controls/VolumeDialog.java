/*
 * Dialog for setting one audio source's volume with a slider and a preview. The constructor builds
 * the slider, the buttons and an AudioVolumePlayer with its completion and error listeners. show
 * prepares the player on a computation thread, then shows the dialog on the main thread. Slider
 * moves change the player volume at once, confirm stores and applies the value, and dismissal
 * releases the player and tells the callback.
 */
package app.merge.music.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.audio.player.AudioVolumePlayer;
import app.dialog.CustomDialog;
import app.editor.export.MergeAudioListener;

import com.lanvolia.videoeditor.videocreator.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class VolumeDialog extends CustomDialog {
    public AudioVolumePlayer player;
    public VolumeDialogCallback callback;
    public SeekBar volumeSeekBar;
    /**
     * Kept on the slider scale, progress / 100, from 0 to 2; in this code it is set by the
     * constructor and by confirm.
     */
    public float volume;
    public String path;

    public VolumeDialog(Context context, String path, float lastVolume, VolumeDialogCallback callback) {
        super(context);
        this.path = path;
        this.callback = callback;
        this.volume = lastVolume;
        View rootView = LayoutInflater.from(context).inflate(R.layout.vids_video_edit_volume_dialog, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.player = new AudioVolumePlayer();
        // These listeners hold this dialog, and they reach the UI from player callbacks through
        // runOnMainThread.
        this.player.completionListener = new PreparedUiListener(this);
        this.player.errorListener = new PrepareErrorListener(this);

        this.volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        volumeSeekBar.setMax(200);
        // A maximum of 200 allows up to twice the level; a lastVolume of 1.0 sets progress 100.
        // The listener is attached afterwards, so this setProgress call does not reach the player.
        volumeSeekBar.setProgress((int) (volume * 100));
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeDialogSeekListener(this));
        this.setCustomView(rootView);

        setTitle(R.string.vids_common_volume);
        setCloseButtonVisible(true);
        setCancelable(true);
        setNegativeButton(R.string.vids_common_preview, new PreviewClickListener(this));
        setPositiveButton(R.string.vids_common_confirm, new VolumeConfirmListener(this));

        setOnDismissListener(new VolumeDismissListener(VolumeDialog.this));
        setCanceledOnTouchOutside(true);
    }

    /**
     * Sets the path and prepares the player, returning whether prepare succeeded. On failure with
     * a callback set, it calls onAudioPlayError, which requires the callback to be a
     * MergeAudioListener. show runs it on the computation thread.
     */
    public boolean loadSource(String path) {
        player.setFilePath(path);
        boolean isSuccess = player.prepare();
        if (!isSuccess && callback != null) {
            ((MergeAudioListener) callback).onAudioPlayError();
        }
        return isSuccess;
    }


    /**
     * The path argument is ignored; it exists only to accept the value emitted by show's stream.
     */
    public void showDialog(String path) {
        super.show();
    }

    // Prepares the player off the main thread, then shows the dialog; a failed prepare is reported
    // through the callback, and the volume can still be set
    @SuppressLint("CheckResult")
    @Override
    public void show() {
        // doOnNext discards loadSource's result, so the dialog is shown whether or not prepare
        // succeeded. An exception goes to printStackTrace, and the dialog is then not shown.
        Observable.just(path)
                .doOnNext((Consumer<String>) this::loadSource)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDialog, Throwable::printStackTrace);
    }


    /**
     * Returns the value it stores.
     */
    public static float setVolume(VolumeDialog dialog, float volume) {
        dialog.volume = volume;
        return volume;
    }

    public static AudioVolumePlayer getPlayer(VolumeDialog dialog) {
        return dialog.player;
    }

    public static float getVolume(VolumeDialog dialog) {
        return dialog.volume;
    }

    public static SeekBar getSeekBar(VolumeDialog dialog) {
        return dialog.volumeSeekBar;
    }

    public static VolumeDialogCallback getCallback(VolumeDialog dialog) {
        return dialog.callback;
    }

    /**
     * The listener classes reach this callback only by casting it to MergeAudioListener.
     */
    public interface VolumeDialogCallback {
        void onAudioStart();

        void onAudioPlayError();

        void onDialogDismissed();
    }
}
