/*
 * Clears the owning volume preference's previewing flag when preview playback finishes, so the
 * next seek-bar touch starts a new preview.
 */
package id.web.michsan.adhannotifier.view;

import id.web.michsan.adhannotifier.helpers.PlaybackListener;

class PreviewFinishedListener implements PlaybackListener {

	final VolumeAdjustmentPreference owner;

	PreviewFinishedListener(VolumeAdjustmentPreference owner) {
		this.owner = owner;
	}

	@Override
	public void onFinished() {
		owner.previewing = false;
	}

}
