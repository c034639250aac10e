/*
 * Carries the picture id and tool view that DurationDialog reads on confirm; its onDialogDismissed
 * does nothing.
 */
package app.video.merge.picture;

public class DurationDialogListener implements DurationDialog.Listener {

    public final long pictureId;
    public final PictureToolView presenter;

    public DurationDialogListener(PictureToolView presenter, long pictureId) {
        this.presenter = presenter;
        this.pictureId = pictureId;
    }

    public void onDialogDismissed() {}
}
