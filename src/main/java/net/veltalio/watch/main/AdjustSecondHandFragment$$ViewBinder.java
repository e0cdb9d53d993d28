/*
 * Binds the five view fields of AdjustSecondHandFragment from an inflated hierarchy and clears
 * them again. bind looks up each id through ButterKnife's finder, which throws when a required
 * view is absent, then casts the view to the field's declared type. unbind nulls the same fields.
 */
package net.veltalio.watch.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.RichTextView;
import net.veltalio.watch.widget.RotateHandView;

public class AdjustSecondHandFragment$$ViewBinder<T extends AdjustSecondHandFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mAdjustTimeTip = (RichTextView) finder.castView((View) finder.findRequiredView(source, R.id.adjustTimeTip, "field 'mAdjustTimeTip'"), R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
    target.mAdjustSecondImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.adjustSecondImage, "field 'mAdjustSecondImage'"), R.id.adjustSecondImage, "field 'mAdjustSecondImage'");
    target.btnAdjustTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.adjust_time_button, "field 'btnAdjustTime'"), R.id.adjust_time_button, "field 'btnAdjustTime'");
    target.mRotateHand = (RotateHandView) finder.castView((View) finder.findRequiredView(source, R.id.rotateHand, "field 'mRotateHand'"), R.id.rotateHand, "field 'mRotateHand'");
    target.titleBarLayout = (TitleBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.titleBarFrame, "field 'titleBarLayout'"), R.id.titleBarFrame, "field 'titleBarLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mAdjustTimeTip = null;
    target.mAdjustSecondImage = null;
    target.btnAdjustTime = null;
    target.mRotateHand = null;
    target.titleBarLayout = null;
  }
}
