/*
 * Calls AdhanPlayer.stop from the Timer thread once the clip's scheduled duration has passed.
 */
package id.web.michsan.adhannotifier.helpers;

import java.util.TimerTask;

class StopPlaybackTask extends TimerTask {

	final AdhanPlayer player;

	StopPlaybackTask(AdhanPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.stop();
	}
}
