/*
 * Connects RunMapFragment's fields and click handlers to the views of its layout. bind looks up
 * each of the fifteen views by resource id, casts it to the field's type and assigns it to the
 * target. Five of them, the up, down, pause, stop and resume buttons, also get a
 * DebouncingOnClickListener that calls the matching fragment method. unbind sets all fifteen
 * fields back to null. The quoted descriptions are the names ButterKnife reports when a lookup or
 * cast fails.
 */
package net.veltalio.watch.run;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps.MapView;

import net.veltalio.watch.R;
import net.veltalio.watch.widget.FloatingLayerView;

public class RunMapFragment$$ViewBinder<T extends net.veltalio.watch.run.RunMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. The click listeners are attached to this looked-up
    // View, not to the cast field, so the listener and the field always refer to the same view.
    View view;
    // findRequiredView fails when the id is absent from the source, and castView fails when the
    // view has another type. The layout must therefore supply all fifteen ids with matching view
    // types.
    view = finder.findRequiredView(source, R.id.map, "field 'mapView'");
    target.mapView = (MapView) finder.castView(view, R.id.map, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.floatingView, "field 'mFloatingView'");
    target.mFloatingView = (FloatingLayerView) finder.castView(view, R.id.floatingView, "field 'mFloatingView'");
    view = finder.findRequiredView(source, R.id.sampleView, "field 'mSampleView'");
    target.mSampleView = (LinearLayout) finder.castView(view, R.id.sampleView, "field 'mSampleView'");
    view = finder.findRequiredView(source, R.id.detailView, "field 'mDetailView'");
    target.mDetailView = (LinearLayout) finder.castView(view, R.id.detailView, "field 'mDetailView'");
    view = finder.findRequiredView(source, R.id.upBtn, "field 'mUpBtn' and method 'onUpBtnClick'");
    target.mUpBtn = (ImageView) finder.castView(view, R.id.upBtn, "field 'mUpBtn'");
    // ButterKnife's debouncing drops further clicks on any debounced view until the main thread
    // runs the re-enable task posted by the first click. This keeps a fast double tap from calling
    // a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUpBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.downBtn, "field 'mDownBtn' and method 'onDownBtnClick'");
    target.mDownBtn = (ImageView) finder.castView(view, R.id.downBtn, "field 'mDownBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDownBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.distanceSamp, "field 'mDistanceSamp'");
    target.mDistanceSamp = (TextView) finder.castView(view, R.id.distanceSamp, "field 'mDistanceSamp'");
    view = finder.findRequiredView(source, R.id.distanceDetail, "field 'mDistanceDetail'");
    target.mDistanceDetail = (TextView) finder.castView(view, R.id.distanceDetail, "field 'mDistanceDetail'");
    view = finder.findRequiredView(source, R.id.duringSamp, "field 'mDuringSamp'");
    target.mDuringSamp = (TextView) finder.castView(view, R.id.duringSamp, "field 'mDuringSamp'");
    view = finder.findRequiredView(source, R.id.duringDetail, "field 'mDuringDetail'");
    target.mDuringDetail = (TextView) finder.castView(view, R.id.duringDetail, "field 'mDuringDetail'");
    view = finder.findRequiredView(source, R.id.pauseBtn, "field 'mPauseBtn' and method 'onPauseBtnClick'");
    target.mPauseBtn = (Button) finder.castView(view, R.id.pauseBtn, "field 'mPauseBtn'");
    // Pause, stop and resume share that debouncing, so two of these buttons tapped within one
    // main-thread cycle run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPauseBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.stopBtn, "field 'mStopBtn' and method 'onStopBtnClick'");
    target.mStopBtn = (Button) finder.castView(view, R.id.stopBtn, "field 'mStopBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStopBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.resumeBtn, "field 'mResumeBtn' and method 'onResumeBtnClick'");
    target.mResumeBtn = (Button) finder.castView(view, R.id.resumeBtn, "field 'mResumeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onResumeBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.runBtnView, "field 'mRunBtnView'");
    target.mRunBtnView = (LinearLayout) finder.castView(view, R.id.runBtnView, "field 'mRunBtnView'");
    view = finder.findRequiredView(source, R.id.pace, "field 'mPace'");
    target.mPace = (TextView) finder.castView(view, R.id.pace, "field 'mPace'");
  }

  /**
   * Clears every bound field so the fragment keeps no views once its view is gone; the click
   * listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.mFloatingView = null;
    target.mSampleView = null;
    target.mDetailView = null;
    target.mUpBtn = null;
    target.mDownBtn = null;
    target.mDistanceSamp = null;
    target.mDistanceDetail = null;
    target.mDuringSamp = null;
    target.mDuringDetail = null;
    target.mPauseBtn = null;
    target.mStopBtn = null;
    target.mResumeBtn = null;
    target.mRunBtnView = null;
    target.mPace = null;
  }
}
