/*
 * Click listener for an InputDialogFragment button that passes the call straight to the
 * DialogResultListener; the button index is ignored.
 */
package id.web.michsan.adhannotifier.fragment;

import android.content.DialogInterface;

/**
 * Reports actionCode and the bundle from dialog.getArguments(). Nothing entered is read or stored.
 */
class InputNeutralListener implements DialogInterface.OnClickListener {
    final InputDialogFragment dialog;
    final DialogResultListener listener;
    final int actionCode;

    InputNeutralListener(InputDialogFragment dialog, DialogResultListener listener, int actionCode) {
        this.dialog = dialog;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(DialogInterface d, int position) {
        // A "value" key, if present, is the one the caller put in before showing the dialog.
        listener.onDialogResult(actionCode, dialog.getArguments());
    }
}
