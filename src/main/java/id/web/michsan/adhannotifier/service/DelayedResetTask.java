/*
 * Timer task that runs when the vibration-only alert's duration ends: it releases wake locks,
 * stops call listening, then cancels and clears every tracked timer task.
 */
package id.web.michsan.adhannotifier.service;

import java.util.TimerTask;

class DelayedResetTask extends TimerTask {
    final MuazzinService service;

    DelayedResetTask(MuazzinService service) {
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
