/*
 * Watches phone call state while the adhan plays. A ringing or off-hook call stops the shared
 * static player if it is playing, and an idle state does nothing, so playback is not resumed after
 * the call ends.
 */
package id.web.michsan.adhannotifier.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
    final MuazzinService service;

    CallStateListener(MuazzinService service) {
        super();
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
        case TelephonyManager.CALL_STATE_OFFHOOK:

            // Stop playback
            if (MuazzinService.adhanPlayer != null && MuazzinService.adhanPlayer.isPlaying()) {
                MuazzinService.adhanPlayer.stop();
            }

            break;
        case TelephonyManager.CALL_STATE_IDLE:
            break;
        }

        super.onCallStateChanged(state, incomingNumber);
    }
}
