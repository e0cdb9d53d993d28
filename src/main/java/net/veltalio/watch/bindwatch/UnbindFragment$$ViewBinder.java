/*
 * Binds UnbindFragment's unbind text and title bar to their layout views by ID. Each view is
 * checked for presence and type, with the quoted field name as error text. unbind nulls both
 * fields again.
 */
package net.veltalio.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class UnbindFragment$$ViewBinder<T extends UnbindFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unbind, "field 'mUnbind'");
    target.mUnbind = finder.castView(view, R.id.unbind, "field 'mUnbind'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
  }

  @Override public void unbind(T target) {
    target.mUnbind = null;
    target.mTitleBar = null;
  }
}
