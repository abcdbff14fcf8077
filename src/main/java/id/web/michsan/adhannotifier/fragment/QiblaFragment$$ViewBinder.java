/*
 * Binds the compass view, the two bearing text views and the magnet icon of a QiblaFragment layout
 * into its fields, and wires up the icon's clicks. Each view is looked up by id in the source and
 * cast; a missing view makes bind fail with the quoted field description. unbind clears the four
 * fields, while the listeners stay attached to the icon view.
 */
package id.web.michsan.adhannotifier.fragment;

import android.view.View;

import butterknife.ButterKnife;

import id.web.michsan.adhannotifier.R;

public class QiblaFragment$$ViewBinder implements ButterKnife.ViewBinder<QiblaFragment> {
  @Override public void bind(ButterKnife.Finder finder, final QiblaFragment target, Object source) {
    target.mQView = finder.castView(finder.findRequiredView(source, R.id.qibla_compass,
        "field 'mQView'"), R.id.qibla_compass, "field 'mQView'");
    target.mTvBearingNorth = finder.castView(finder.findRequiredView(source,
        R.id.textview_bearing_north, "field 'mTvBearingNorth'"), R.id.textview_bearing_north,
        "field 'mTvBearingNorth'");
    target.mTvBearingQibla = finder.castView(finder.findRequiredView(source,
        R.id.textview_bearing_qibla, "field 'mTvBearingQibla'"), R.id.textview_bearing_qibla,
        "field 'mTvBearingQibla'");
    // The icon view is looked up once and kept, because it receives both the field binding and the
    // two listeners.
    View view = finder.findRequiredView(source, R.id.imageview_magnet,
        "field 'mImageMagnet', method 'onMagnetViewClicked', and method 'onMagnetViewLongClicked'");
    target.mImageMagnet = finder.castView(view, R.id.imageview_magnet, "field 'mImageMagnet'");
    // Clicks on the magnet icon are routed through QiblaMagnetClickListener, which is given both
    // this binder and the fragment; long clicks go to the long-click handler alone.
    view.setOnClickListener(new QiblaMagnetClickListener(this, target));
    view.setOnLongClickListener(new View.OnLongClickListener() {
      // Returning true consumes the long press, so no normal click follows it.
      @Override public boolean onLongClick(View p0) {
        target.onMagnetViewLongClicked();
        return true;
      }
    });
  }

  @Override public void unbind(QiblaFragment target) {
    target.mQView = null;
    target.mTvBearingNorth = null;
    target.mTvBearingQibla = null;
    target.mImageMagnet = null;
  }
}
