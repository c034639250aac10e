/*
 * Passes blur slider changes to BgToolView, whether they come from the user or from code.
 */
package app.merge.background.ui;

import android.widget.SeekBar;

import app.util.Logger;

public class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final BgToolView owner;

    public BlurSeekBarListener(BgToolView owner) {
        this.owner = owner;
    }

    @Override public void onProgressChanged(SeekBar seekBar,int param,boolean user){
        Logger.debug("bckgndtlvw","blur val = "+param);
        // currentBlur is stored even with no background, so a picture chosen later takes this
        // level in applyBitmap; the clip and player change only when a background exists.
        BgToolView.setBlurValue(owner, param);
        if(BgToolView.getLayer(owner).transition != null){
            BgToolView.getLayer(owner).transition.blur = param;
            BgToolView.applyBlur(owner, param);
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar){
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar){
    }
}
