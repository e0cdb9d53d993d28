/*
 * Adds nothing to Scroller. Both constructors pass their arguments straight through, so the
 * caller's interpolator and flywheel choice set all behaviour.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller of the number wheel.
 */
public class WheelScroller extends Scroller {

    public WheelScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public WheelScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }
}
