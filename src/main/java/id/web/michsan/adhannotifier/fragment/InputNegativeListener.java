/*
 * Reports a press as actionCode with the InputDialogFragment's arguments. Unlike the positive
 * listener it adds no "value", so any "value" there is whatever the caller supplied.
 */
package id.web.michsan.adhannotifier.fragment;

import android.content.DialogInterface;

class InputNegativeListener implements DialogInterface.OnClickListener {
    final InputDialogFragment dialog;
    final DialogResultListener listener;
    final int actionCode;

    InputNegativeListener(InputDialogFragment dialog, DialogResultListener listener, int actionCode) {
        this.dialog = dialog;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(DialogInterface d, int position) {
        listener.onDialogResult(actionCode, dialog.getArguments());
    }
}
