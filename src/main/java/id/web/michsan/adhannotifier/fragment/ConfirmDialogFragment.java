/*
 * Builds a confirmation AlertDialog from the arguments Bundle that newInstance fills, and reports
 * the user's choice to the hosting activity through DialogResultListener. Each button listener
 * sends its own action code together with the whole arguments Bundle, so any extras the caller put
 * into the bundle come back with the result. onCreateDialog reads getArguments() without a null
 * check, so an instance needs its arguments set, as newInstance does.
 */
package id.web.michsan.adhannotifier.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import id.web.michsan.adhannotifier.R;

public class ConfirmDialogFragment extends DialogFragment {
    public static ConfirmDialogFragment newInstance(String title, String message, int positiveActionCode,
                                                    int negativeActionCode, int cancelActionCode, Bundle bundle, boolean mustClick) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();

        // The dialog settings go into the caller's bundle, and the underscore keys below overwrite
        // any caller values under the same names.
        if (null == bundle) {
            bundle = new Bundle();
        }

        // With a null title no _title key is written, so a _title already in the caller's bundle
        // is kept; otherwise the dialog has no title.
        if (title != null) {
            bundle.putString("_title", title);
        }
        bundle.putString("_message", message);

        bundle.putInt("_positiveActionCode", positiveActionCode);
        bundle.putInt("_negativeActionCode", negativeActionCode);
        bundle.putInt("_cancelActionCode", cancelActionCode);

        bundle.putBoolean("_mustClick", mustClick);

        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing code reads as -1, and any code of 0 or less leaves its button out; passing 0
        // for cancelActionCode, for example, shows only the yes and no buttons.
        int positiveActionCode = getArguments().getInt("_positiveActionCode", -1);
        int negativeActionCode = getArguments().getInt("_negativeActionCode", -1);
        int cancelActionCode = getArguments().getInt("_cancelActionCode", -1);

        // newInstance never writes the label keys, so custom labels can come only from the
        // caller's bundle; without them the yes and no strings are used.
        String positiveActionLabel = getArguments().getString("_positiveActionLabel");
        if (positiveActionLabel == null) {
            positiveActionLabel = getString(R.string.dialog_yes);
        }

        String negativeActionLabel = getArguments().getString("_negativeActionLabel");
        if (negativeActionLabel == null) {
            negativeActionLabel = getString(R.string.dialog_no);
        }

        boolean mustClick = getArguments().getBoolean("_mustClick", false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString("_title");
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(getArguments().getString("_message"));

        // With mustClick set, the back key and touches outside the dialog do not cancel it, and
        // the key listener below still reports a back press.
        builder.setCancelable(!mustClick);

        // The object returned by getActivity() must implement DialogResultListener, or this cast
        // throws ClassCastException.
        DialogResultListener dialogResultListener = (DialogResultListener) getActivity();

        if (positiveActionCode > 0) {
            builder.setPositiveButton(positiveActionLabel, new ConfirmPositiveListener(this,
                    dialogResultListener, positiveActionCode));
        }
        if (negativeActionCode > 0) {
            builder.setNegativeButton(negativeActionLabel, new NegativeClickListener(this,
                    dialogResultListener, negativeActionCode));
        }
        if (cancelActionCode > 0) {
            builder.setNeutralButton(R.string.dialog_cancel, new ConfirmNeutralListener(this,
                    dialogResultListener, cancelActionCode));
        }

        if (mustClick) {
            // The back key reports negativeActionCode even when that code is 0 or less and no
            // negative button is shown.
            builder.setOnKeyListener(new KeyDismissListener(this, dialogResultListener, negativeActionCode));
        }

        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(!mustClick);

        return alertDialog;
    }
}
