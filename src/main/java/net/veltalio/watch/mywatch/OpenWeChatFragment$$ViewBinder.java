/*
 * Binds OpenWeChatFragment's title bar field and routes clicks on the openWechat view to
 * onClickOpenWechat through a DebouncingOnClickListener, which ignores rapid repeat taps. unbind
 * clears only the field; the click listener stays on the view.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class OpenWeChatFragment$$ViewBinder<T extends OpenWeChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.openWechat, "method 'onClickOpenWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOpenWechat();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
  }
}
