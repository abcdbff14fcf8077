package id.web.michsan.adhannotifier.fragment;

import android.content.DialogInterface;

/**
 * click listener that dispatches the callback to activity with action code
 */
class ConfirmNeutralListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment dialog;
    final DialogResultListener callback;
    final int actionCode;

    ConfirmNeutralListener(ConfirmDialogFragment f, DialogResultListener callback, int actionCode) {
        this.dialog = f;
        this.callback = callback;
        this.actionCode = actionCode;
    }

    /**
     * Reports the fixed action code together with the fragment's getArguments() value. The which
     * argument is ignored, so the code alone marks the cancel choice.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onDialogResult(actionCode, this.dialog.getArguments());
    }
}
