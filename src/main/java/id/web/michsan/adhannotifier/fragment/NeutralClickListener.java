package id.web.michsan.adhannotifier.fragment;

import android.content.DialogInterface;

/**
 * Forwards a neutral press as actionCode with the bundle from dialog.getArguments(). The button
 * index is ignored.
 */
class NeutralClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment dialog;
    final DialogResultListener listener;
    final int actionCode;

    NeutralClickListener(AlertDialogFragment dialog, DialogResultListener listener, int actionCode) {
        this.dialog = dialog;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(DialogInterface d, int position) {
        listener.onDialogResult(actionCode, dialog.getArguments());
    }
}
