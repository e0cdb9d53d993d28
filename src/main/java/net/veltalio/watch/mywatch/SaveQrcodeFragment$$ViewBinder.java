/*
 * Connects SaveQrcodeFragment's annotated fields to the views in its inflated layout and sends
 * clicks on the save button to onClickSaveQrcode. bind must run before the fragment touches those
 * fields, and unbind clears them again.
 */
package net.veltalio.watch.mywatch;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;

public class SaveQrcodeFragment$$ViewBinder<T extends SaveQrcodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.tips1, "field 'mTips1'");
    target.mTips1 = finder.castView(view, R.id.tips1, "field 'mTips1'");
    view = finder.findRequiredView(source, R.id.qrcode, "field 'mQrcode'");
    target.mQrcode = finder.castView(view, R.id.qrcode, "field 'mQrcode'");
    view = finder.findRequiredView(source, R.id.tips2, "field 'mTips2'");
    target.mTips2 = finder.castView(view, R.id.tips2, "field 'mTips2'");
    view = finder.findRequiredView(source, R.id.saveQrcode, "field 'mSaveQrcode' and method 'onClickSaveQrcode'");
    target.mSaveQrcode = finder.castView(view, R.id.saveQrcode, "field 'mSaveQrcode'");
    // The debouncing listener drops a click that follows right after another, so a double tap does
    // not start two saves or reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaveQrcode();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mTips1 = null;
    target.mQrcode = null;
    target.mTips2 = null;
    target.mSaveQrcode = null;
  }
}
