/*
 * Receives a dialog's action code together with that dialog's argument Bundle.
 */
package id.web.michsan.adhannotifier.fragment;

import android.os.Bundle;

public interface DialogResultListener
{
	void onDialogResult(int requestCode, Bundle args);
}
