/*
 * When adhan playback finishes, this releases the service's wake locks and stops call-state
 * listening, while pending reset timer tasks stay scheduled.
 */
package id.web.michsan.adhannotifier.service;

import id.web.michsan.adhannotifier.helpers.PlaybackListener;

class AdhanCompletionListener implements PlaybackListener {
    final MuazzinService service;

    AdhanCompletionListener(MuazzinService service) {
        this.service = service;
    }

    @Override
    public void onFinished() {
        service.releaseWakeLocks();
        service.stopListeningForCalls();
    }
}
