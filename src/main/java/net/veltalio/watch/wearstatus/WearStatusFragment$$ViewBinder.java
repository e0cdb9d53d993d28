/*
 * Wires the fragment's title bar, pager and top text view to their layout views by id, and clears
 * those references again on unbind. findRequiredView and castView are given the field name to use
 * in the message when a view is missing or has the wrong type.
 */
package net.veltalio.watch.wearstatus;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.MyViewPager;

public class WearStatusFragment$$ViewBinder<T extends WearStatusFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.topInfoText, "field 'mTopInfoTextview'");
    target.mTopInfoTextview = finder.castView(view, R.id.topInfoText, "field 'mTopInfoTextview'");
  }

  /**
   * Nulls the same three fields that bind set, so the fragment holds no views once its view is
   * torn down.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.viewPager = null;
    target.mTopInfoTextview = null;
  }
}
