package app.stat;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

import app.media.text.CommonUtils;

public class ServiceStateListener extends PhoneStateListener {

    public final StateController stateController;

    public ServiceStateListener(StateController stateController) {
        this.stateController = stateController;
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        if (Flags.enabled) {
            Log.d("stat.HwInfoService",
                    CommonUtils.builder("operator-alpha-long: ")
                            .append(state.getOperatorAlphaLong())
                            .append(", operator-alpha-short: ")
                            .append(state.getOperatorAlphaShort())
                            .append(", operator-numeric: ")
                            .append(state.getOperatorNumeric())
                            .append(".").toString());
        }
        this.stateController.refresh();
    }
}
