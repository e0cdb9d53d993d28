/*
 * Binds the settings fragment's title bar, the two editable rows and their value texts by resource
 * id. It attaches debounced click listeners to both rows, which call changeCycleLengthOnClick and
 * changeMensesLengthOnClick. unbind nulls the five fields again.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class WomanHealthSettingsFragment$$ViewBinder<T extends WomanHealthSettingsFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.cycleEditLine, "field 'mCycleEditLine' and method 'changeCycleLengthOnClick'");
    target.mCycleEditLine = finder.castView(view, R.id.cycleEditLine, "field 'mCycleEditLine'");
    // The listener sits on the whole row, not just its value text, so a tap anywhere on the row
    // opens the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeCycleLengthOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cycleEdit, "field 'mCycleEdit'");
    target.mCycleEdit = finder.castView(view, R.id.cycleEdit, "field 'mCycleEdit'");
    view = finder.findRequiredView(source, R.id.mensesEditLine, "field 'mMensesEditLine' and method 'changeMensesLengthOnClick'");
    target.mMensesEditLine = finder.castView(view, R.id.mensesEditLine, "field 'mMensesEditLine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeMensesLengthOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.mensesEdit, "field 'mMensesEdit'");
    target.mMensesEdit = finder.castView(view, R.id.mensesEdit, "field 'mMensesEdit'");
  }

  /**
   * Clears only the fields; the row click listeners remain on their views.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mCycleEditLine = null;
    target.mCycleEdit = null;
    target.mMensesEditLine = null;
    target.mMensesEdit = null;
  }
}
