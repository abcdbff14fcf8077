package id.web.michsan.adhannotifier.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.s;

import id.web.michsan.adhannotifier.R;

public class ConfirmDialogFragment extends s {
    /**
     * The passed bundle is reused, and the caller's own entries stay alongside the
     * underscore-prefixed keys. An action code of zero or less hides the matching button.
     */
    public static ConfirmDialogFragment newInstance(String title, String message, int positiveActionCode,
                                                    int negativeActionCode, int cancelActionCode, Bundle bundle, boolean mustClick) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();

        if (null == bundle) {
            bundle = new Bundle();
        }

        // The title is optional. Without it, no title is set on the dialog.
        if (title != null) {
            bundle.putString("_title", title);
        }
        bundle.putString("_message", message);

        bundle.putInt("_positiveActionCode", positiveActionCode);
        bundle.putInt("_negativeActionCode", negativeActionCode);
        bundle.putInt("_cancelActionCode", cancelActionCode);

        bundle.putBoolean("_mustClick", mustClick);

        dialog.g(bundle);

        return dialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        int positiveActionCode = h().getInt("_positiveActionCode", -1);
        int negativeActionCode = h().getInt("_negativeActionCode", -1);
        int cancelActionCode = h().getInt("_cancelActionCode", -1);

        // newInstance never sets the label keys, so the labels fall back to dialog_yes and
        // dialog_no unless a caller adds them to the bundle.
        String positiveActionLabel = h().getString("_positiveActionLabel");
        if (positiveActionLabel == null) {
            positiveActionLabel = a(R.string.dialog_yes);
        }

        String negativeActionLabel = h().getString("_negativeActionLabel");
        if (negativeActionLabel == null) {
            negativeActionLabel = a(R.string.dialog_no);
        }

        boolean mustClick = h().getBoolean("_mustClick", false);

        AlertDialog.Builder builder = new AlertDialog.Builder(j());

        String title = h().getString("_title");
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(h().getString("_message"));

        // When mustClick is set, neither back nor an outside tap cancels the dialog. Releasing
        // back instead reports the negative action code, even if no negative button is shown.
        builder.setCancelable(!mustClick);

        // The object returned by j() must implement DialogResultListener, or this cast throws
        // ClassCastException.
        DialogResultListener dialogResultListener = (DialogResultListener) j();

        // Only strictly positive codes add a button. A missing key reads as -1 and therefore adds
        // none.
        if (positiveActionCode > 0) {
            builder.setPositiveButton(positiveActionLabel, new PositiveClickListener2(this,
                    dialogResultListener, positiveActionCode));
        }
        if (negativeActionCode > 0) {
            builder.setNegativeButton(negativeActionLabel, new NegativeClickListener(this,
                    dialogResultListener, negativeActionCode));
        }
        if (cancelActionCode > 0) {
            builder.setNeutralButton(R.string.dialog_cancel, new NeutralClickListener2(this,
                    dialogResultListener, cancelActionCode));
        }

        if (mustClick) {
            builder.setOnKeyListener(new KeyDismissListener(this, dialogResultListener, negativeActionCode));
        }

        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(!mustClick);

        return alertDialog;
    }
}
