/*
 * Wires the fragment's view fields to the views found by id in the inflated layout, and clears
 * them again. bind looks up each id with findRequiredView, then castView assigns the result to the
 * matching field. unbind nulls the same six fields, so the fragment keeps no views after teardown.
 */
package net.veltalio.watch.mywatch.multihandtiming;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.RichTextView;

public class AdjustSmallHandFragment$$ViewBinder<T extends AdjustSmallHandFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each field takes two finder calls. findRequiredView reports the quoted field name when
        // the id is missing from the layout, and castView converts the view to the field's
        // declared type, using the same name on a mismatch.
        view = (View) finder.findRequiredView(source, R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
        target.mAdjustTimeTip = finder.castView(view, R.id.adjustTimeTip, "field 'mAdjustTimeTip'");
        view = (View) finder.findRequiredView(source, R.id.adjust_time_button, "field 'btnAdjustTime'");
        target.btnAdjustTime = finder.castView(view, R.id.adjust_time_button, "field 'btnAdjustTime'");

        view = (View) finder.findRequiredView(source, R.id.secondHand, "field 'mSecondHand'");
        target.mSecondHand = finder.castView(view, R.id.secondHand, "field 'mSecondHand'");
        view = (View) finder.findRequiredView(source, R.id.funcHand1, "field 'mFuncHand1'");
        target.mFuncHand1 = finder.castView(view, R.id.funcHand1, "field 'mFuncHand1'");
        view = (View) finder.findRequiredView(source, R.id.funcHand2, "field 'mFuncHand2'");
        target.mFuncHand2 = finder.castView(view, R.id.funcHand2, "field 'mFuncHand2'");

        view = (View) finder.findRequiredView(source, R.id.titleBarFrame, "field 'titleBarLayout'");
        target.titleBarLayout = finder.castView(view, R.id.titleBarFrame, "field 'titleBarLayout'");

    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the fields that bind set, so the views can be released once the fragment's
        // view is gone.
        target.mAdjustTimeTip = null;
        target.btnAdjustTime = null;

        target.mSecondHand = null;
        target.mFuncHand1 = null;
        target.mFuncHand2 = null;

        target.titleBarLayout = null;
    }

}
