/*
 * Builds an AlertDialog from values packed into the fragment's argument Bundle and reports presses
 * to the hosting activity through DialogResultListener. newInstance stores the title, message, two
 * action codes and a mustClick flag under underscore-prefixed keys, and onCreateDialog reads them
 * back. A button is added only for a code above zero. With mustClick set, the dialog cannot be
 * cancelled and Back is reported as the cancel code. Every callback passes this same arguments
 * Bundle, so keys the caller put in args come back with the result.
 */
package id.web.michsan.adhannotifier.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import id.web.michsan.adhannotifier.R;

public class AlertDialogFragment extends android.support.v4.app.DialogFragment
{

	public AlertDialogFragment() {}

	public static AlertDialogFragment newInstance(String title, String message, int positiveActionCode, int cancelActionCode, Bundle args, boolean mustClick)
	{
		AlertDialogFragment dialog = new AlertDialogFragment();
		// Entries are written into the caller's Bundle, so the caller's own keys sit beside these.
		if (args == null) {

			args = new Bundle();
		}

		if (title != null) {

			args.putString("_title", title);
		}
		args.putString("_message", message);

		args.putInt("_positiveActionCode", positiveActionCode);
		args.putInt("_cancelActionCode", cancelActionCode);

		args.putBoolean("_mustClick", mustClick);

		dialog.setArguments(args);

		return dialog;
	}

	// Builds the dialog from the arguments
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A missing code reads as -1, and any code of zero or below leaves its button out.
		int positiveActionCode = getArguments().getInt("_positiveActionCode", -1);
		int cancelActionCode = getArguments().getInt("_cancelActionCode", -1);
		final boolean mustClick = getArguments().getBoolean("_mustClick", false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String title = getArguments().getString("_title");

		if (title != null) {

			builder.setTitle(title);
		}
		builder.setMessage(getArguments().getString("_message"));
		builder.setCancelable(!mustClick);

		// Whatever getActivity() returns must implement DialogResultListener, or this cast throws
		// ClassCastException.
		final DialogResultListener dialogListener = (DialogResultListener) getActivity();

		if (positiveActionCode > 0) {

			builder.setPositiveButton(R.string.dialog_ok, new PositiveClickListener(this, dialogListener, positiveActionCode));
		}

		if (cancelActionCode > 0) {

			builder.setNeutralButton(R.string.dialog_cancel, new NeutralClickListener(this, dialogListener, cancelActionCode));
		}

		// With mustClick, Back cannot cancel the dialog, so the key listener turns Back into the
		// cancel code instead.
		if (mustClick) {

			builder.setOnKeyListener(new DialogKeyListener(this, dialogListener, cancelActionCode));
		}
		AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(!mustClick);

		return dialog;
	}
}
