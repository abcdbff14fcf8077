/*
 * Reports a fixed action code, with the dialog fragment's arguments, when the back key is
 * released. Key presses and every other key are ignored, and onKey returns false on both paths, so
 * the event is never consumed.
 */
package id.web.michsan.adhannotifier.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * key listener that dispatches the callback to activity with action code when back is released
 */
class KeyDismissListener implements DialogInterface.OnKeyListener {
    final ConfirmDialogFragment dialog;
    final DialogResultListener callback;
    final int actionCode;

    KeyDismissListener(ConfirmDialogFragment f, DialogResultListener callback, int actionCode) {
        this.dialog = f;
        this.callback = callback;
        this.actionCode = actionCode;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Checking ACTION_UP makes one back press report once, not once for the press and again
        // for the release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            callback.onDialogResult(actionCode, this.dialog.getArguments());
            return false;
        }
        return false;
    }
}
