/*
 * Applies at most one pending change to an InoutroPanel per run, checking for a picture first,
 * then a template, then text. It then always refreshes the panel state, even when nothing was
 * pending.
 */
package app.merge.introoutro;

public class UpdateRunnable implements Runnable {

    public final InoutroPanel panel;

    public UpdateRunnable(InoutroPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (InoutroPanel.hasPendingPicture(this.panel)) {
            InoutroPanel.applyPendingPicture(this.panel);
        } else if (InoutroPanel.hasPendingTemplate(this.panel)) {
            InoutroPanel.applyPendingTemplate(this.panel);
        } else if (InoutroPanel.hasPendingText(this.panel)) {
            InoutroPanel.applyPendingText(this.panel);
        }
        InoutroPanel.refreshState(this.panel);
    }
}
