/*
 * Reports a Back key release on an AlertDialogFragment as actionCode, together with that
 * fragment's arguments.
 */
package id.web.michsan.adhannotifier.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final AlertDialogFragment dialog;
    final DialogResultListener listener;
    final int actionCode;

    DialogKeyListener(AlertDialogFragment dialog, DialogResultListener listener, int actionCode) {
        this.dialog = dialog;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            listener.onDialogResult(actionCode, this.dialog.getArguments());
        }
        // Returning false leaves the key unconsumed, so the dialog still handles Back as it
        // normally would. Only the release is reported; key-down is ignored.
        return false;
    }
}
