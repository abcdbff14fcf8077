/*
 * Copies the two views of an InputDialogFragment layout into the fragment's fields. bind looks
 * each id up in the source, fails if the view is absent, and casts it. unbind clears both fields
 * so the fragment stops holding the views.
 */
package id.web.michsan.adhannotifier.fragment;

import butterknife.ButterKnife;

import id.web.michsan.adhannotifier.R;

public class InputDialogFragment$$ViewBinder implements ButterKnife.ViewBinder<InputDialogFragment> {
  @Override public void bind(ButterKnife.Finder finder, InputDialogFragment target, Object source) {
    target.mMessageTextView = finder.castView(finder.findRequiredView(source, R.id.message_text,
        "field 'mMessageTextView'"), R.id.message_text, "field 'mMessageTextView'");
    target.mInputEditText = finder.castView(finder.findRequiredView(source, R.id.input_edit,
        "field 'mInputEditText'"), R.id.input_edit, "field 'mInputEditText'");
  }

  @Override public void unbind(InputDialogFragment target) {
    target.mMessageTextView = null;
    target.mInputEditText = null;
  }
}
