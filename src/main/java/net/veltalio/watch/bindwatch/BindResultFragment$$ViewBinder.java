/*
 * Connects BindResultFragment's twelve view fields to the inflated layout: bind finds each id,
 * casts the view to the field type and stores it, and routes clicks on the unbind link to
 * gotoMainView. unbind clears every field again. Field names and ids must match the @Bind and
 * @OnClick annotations in BindResultFragment.
 */
package net.veltalio.watch.bindwatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class BindResultFragment$$ViewBinder<T extends net.veltalio.watch.bindwatch.BindResultFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup uses findRequiredView, which throws when the id is absent, so the layout must
    // hold all twelve ids, including the tips and buttons that only one outcome uses.
    view = finder.findRequiredView(source, R.id.bindSuccessView, "field 'mBindSuccessView'");
    target.mBindSuccessView = finder.castView(view, R.id.bindSuccessView, "field 'mBindSuccessView'");
    view = finder.findRequiredView(source, R.id.bindFailedView, "field 'mBindFailedView'");
    target.mBindFailedView = finder.castView(view, R.id.bindFailedView, "field 'mBindFailedView'");
    view = finder.findRequiredView(source, R.id.bindSuccess, "field 'mBindSuccess'");
    target.mBindSuccess = finder.castView(view, R.id.bindSuccess, "field 'mBindSuccess'");
    view = finder.findRequiredView(source, R.id.bindFailed, "field 'mBindFailed'");
    target.mBindFailed = finder.castView(view, R.id.bindFailed, "field 'mBindFailed'");
    view = finder.findRequiredView(source, R.id.tips, "field 'mTips1'");
    // The field mTips1 is bound to the id tips, not tips1; mTips2 and mTips3 follow their numbered
    // ids.
    target.mTips1 = finder.castView(view, R.id.tips, "field 'mTips1'");
    view = finder.findRequiredView(source, R.id.tips2, "field 'mTips2'");
    target.mTips2 = finder.castView(view, R.id.tips2, "field 'mTips2'");
    view = finder.findRequiredView(source, R.id.tips3, "field 'mTips3'");
    target.mTips3 = finder.castView(view, R.id.tips3, "field 'mTips3'");
    view = finder.findRequiredView(source, R.id.setBgRunTips, "field 'mSetBgRunTips'");
    target.mSetBgRunTips = finder.castView(view, R.id.setBgRunTips, "field 'mSetBgRunTips'");
    view = finder.findRequiredView(source, R.id.complete, "field 'mComplete'");
    target.mComplete = finder.castView(view, R.id.complete, "field 'mComplete'");
    view = finder.findRequiredView(source, R.id.reBind, "field 'mReBind'");
    target.mReBind = finder.castView(view, R.id.reBind, "field 'mReBind'");
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.unbind, "field 'mUnbind' and method 'gotoMainView'");
    target.mUnbind = finder.castView(view, R.id.unbind, "field 'mUnbind'");
    // The debouncing listener drops a click that comes too soon after the previous one, which
    // keeps a double tap from starting MainActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoMainView();
      }
    });
  }

  /**
   * Clears the view references once the views go away; the fragment must not use these fields
   * after this call.
   */
  @Override public void unbind(T target) {
    target.mBindSuccessView = null;
    target.mBindFailedView = null;
    target.mBindSuccess = null;
    target.mBindFailed = null;
    target.mTips1 = null;
    target.mTips2 = null;
    target.mTips3 = null;
    target.mSetBgRunTips = null;
    target.mComplete = null;
    target.mReBind = null;
    target.mTitleBar = null;
    target.mUnbind = null;
  }
}
