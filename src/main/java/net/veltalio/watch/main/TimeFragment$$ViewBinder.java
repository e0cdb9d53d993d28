/*
 * Wires the views of a TimeFragment layout into the fragment's package-private fields and clears
 * them again. bind looks up seven ids in source through the finder and casts each result to the
 * field's declared widget type. unbind sets the same seven fields to null so the fragment stops
 * referencing views after teardown.
 */
package net.veltalio.watch.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.StickyLayout;
import net.veltalio.watch.widget.AnalogClockView;
import net.veltalio.watch.widget.DigitalClockView;

public class TimeFragment$$ViewBinder<T extends TimeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup is required, so a layout missing one of these ids fails binding instead of
    // leaving a null field; the quoted field name only labels that failure.
    target.mWatchView = (AnalogClockView) finder.castView((View) finder.findRequiredView(source, R.id.watchView, "field 'mWatchView'"), R.id.watchView, "field 'mWatchView'");
    target.mDigitalClockView = (DigitalClockView) finder.castView((View) finder.findRequiredView(source, R.id.digitalClockView, "field 'mDigitalClockView'"), R.id.digitalClockView, "field 'mDigitalClockView'");
    target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.listView, "field 'mListView'"), R.id.listView, "field 'mListView'");
    target.mStickyLayout = (StickyLayout) finder.castView((View) finder.findRequiredView(source, R.id.stickyLayout, "field 'mStickyLayout'"), R.id.stickyLayout, "field 'mStickyLayout'");
    target.mContentLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.stickyBgContent, "field 'mContentLayout'"), R.id.stickyBgContent, "field 'mContentLayout'");
    target.mListViewShadowDownImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.listViewShadowDown, "field 'mListViewShadowDownImage'"), R.id.listViewShadowDown, "field 'mListViewShadowDownImage'");
    target.mListViewShadowUpImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.listViewShadowUp, "field 'mListViewShadowUpImage'"), R.id.listViewShadowUp, "field 'mListViewShadowUpImage'");
  }

  @Override
  public void unbind(T target) {
    // Fields are cleared in the same order bind set them, and any field added to bind needs a
    // matching null here.
    target.mWatchView = null;
    target.mDigitalClockView = null;
    target.mListView = null;
    target.mStickyLayout = null;
    target.mContentLayout = null;
    target.mListViewShadowDownImage = null;
    target.mListViewShadowUpImage = null;
  }
}
