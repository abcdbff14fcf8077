/*
 * Timer task that runs five minutes after sound playback starts and undoes the alert setup: wake
 * locks, call listening and tracked timer tasks.
 */
package id.web.michsan.adhannotifier.service;

import java.util.TimerTask;

class ResetTask extends TimerTask {
    final MuazzinService service;

    ResetTask(MuazzinService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        service.releaseWakeLocks();
        service.stopListeningForCalls();
        service.cancelPendingTasks();
    }
}
