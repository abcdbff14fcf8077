/*
 * Reports a press with the dialog's input written into its arguments first.
 */
package id.web.michsan.adhannotifier.fragment;

import android.content.DialogInterface;

class InputPositiveListener implements DialogInterface.OnClickListener {
    final InputDialogFragment dialog;
    final DialogResultListener listener;
    final int actionCode;

    InputPositiveListener(InputDialogFragment dialog, DialogResultListener listener, int actionCode) {
        this.dialog = dialog;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(DialogInterface d, int position) {
        // getInputValue is stored under "value" in the same Bundle that is then passed, replacing
        // any prefilled "value", so the receiver reads the entry with getInt("value").
        dialog.getArguments().putInt("value", dialog.getInputValue());
        listener.onDialogResult(actionCode, dialog.getArguments());
    }
}
