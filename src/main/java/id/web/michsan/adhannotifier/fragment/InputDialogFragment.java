/*
 * Builds a dialog that shows a message above a text field prefilled with an integer, and passes
 * button presses on to the hosting activity. newInstance stores the title, message, three action
 * codes and the mustClick flag in the argument bundle. onCreateDialog reads them back, inflates
 * the layout, binds the views and adds only the buttons whose code is above zero. Each button
 * listener is given this fragment, whose getInputValue reads the field, and the activity cast to
 * DialogResultListener.
 */
package id.web.michsan.adhannotifier.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import id.web.michsan.adhannotifier.R;

/**
 * Dialog for getting numeric input
 */
public class InputDialogFragment extends DialogFragment {

  @Bind(R.id.message_text) TextView mMessageTextView;
  @Bind(R.id.input_edit) EditText mInputEditText;

  public static InputDialogFragment newInstance(String title, String msg,
      int posActionCode, int negActionCode, int cancelActionCode, Bundle args,
      boolean mustClick) {
    InputDialogFragment frag = new InputDialogFragment();
    // A caller's bundle is reused and extended, so any extra keys it holds, such as "value" or the
    // button labels, reach onCreateDialog.
    if (args == null) args = new Bundle();

    if (title != null) args.putString("_title", title);

    args.putString("_message", msg);
    args.putInt("_positiveActionCode", posActionCode);
    args.putInt("_negativeActionCode", negActionCode);
    args.putInt("_cancelActionCode", cancelActionCode);
    args.putBoolean("_mustClick", mustClick);

    frag.setArguments(args);
    return frag;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A missing code defaults to -1, which the checks below treat like zero, so that button is
    // left out.
    int posActionCode = getArguments().getInt("_positiveActionCode", -1);
    int negActionCode = getArguments().getInt("_negativeActionCode", -1);
    int cancelActionCode = getArguments().getInt("_cancelActionCode", -1);
    boolean mustClick = getArguments().getBoolean("_mustClick", false);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View view =
        LayoutInflater.from(getContext())
            .inflate(R.layout.fragment_number_input_dialog, (ViewGroup) getView(), false);

    ButterKnife.bind(this, view);
    builder.setView(view);

    String title = getArguments().getString("_title");
    if (title != null) builder.setTitle(title);

    mMessageTextView.setText(getArguments().getString("_message"));
    // The field starts at the integer stored under "value" in the caller's bundle, or at 0 when
    // that key is absent.
    mInputEditText.setText(String.valueOf(getArguments().getInt("value", 0)));

    // With mustClick set, neither the back key nor a touch outside the dialog dismisses it.
    builder.setCancelable(!mustClick);

    // Throws ClassCastException if the hosting activity does not implement DialogResultListener.
    DialogResultListener onSelectedListener = (DialogResultListener) getActivity();
    // Must run before the buttons are added, so the label lookups below find a default label
    // instead of null.
    ensureButtonLabels();

    if (posActionCode > 0) builder.setPositiveButton(getArguments().getString("positiveButtonLabel"),
        new InputPositiveListener(this, onSelectedListener, posActionCode));

    if (negActionCode > 0) builder.setNegativeButton(getArguments().getString("negativeButtonLabel"),
        new InputNegativeListener(this, onSelectedListener, negActionCode));

    if (cancelActionCode > 0) builder.setNeutralButton(R.string.dialog_cancel,
        new InputNeutralListener(this, onSelectedListener, cancelActionCode));

    // While the dialog is not cancelable, key events go to a listener that carries the cancel
    // code.
    if (mustClick) builder.setOnKeyListener(new InputKeyListener(this, onSelectedListener, cancelActionCode));

    // Create the AlertDialog object and return it
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(!mustClick);
    return dialog;
  }

  private void ensureButtonLabels() { // ensure every button has label
    if (!getArguments().containsKey("positiveButtonLabel")) getArguments().putString("positiveButtonLabel", getString(R.string.dialog_ok));
    if (!getArguments().containsKey("negativeButtonLabel")) getArguments().putString("negativeButtonLabel", getString(R.string.dialog_no));
  }

  /**
   * Returns -1 for an empty field and otherwise parses the text; "12" gives 12, while non-numeric
   * text or text beyond int range throws NumberFormatException.
   */
  final int getInputValue() {
    String editTextValue = mInputEditText.getText().toString();
    if (editTextValue == null || editTextValue.isEmpty()) {
      return -1;
    } else {
      return Integer.parseInt(editTextValue);
    }
  }
}
