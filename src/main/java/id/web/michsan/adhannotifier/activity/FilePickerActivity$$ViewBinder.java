/*
 * Butter Knife binder for FilePickerActivity: bind finds the view with id listView in the source
 * and stores it in mListView, failing if it is missing; unbind clears that field.
 */
package id.web.michsan.adhannotifier.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import id.web.michsan.adhannotifier.R;

// Generated code from Butter Knife. Do not modify!
public class FilePickerActivity$$ViewBinder implements ViewBinder<FilePickerActivity> {
  @Override public void bind(Finder finder, final FilePickerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(FilePickerActivity target) {
    target.mListView = null;
  }
}
