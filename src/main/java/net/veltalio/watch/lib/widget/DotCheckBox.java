/*
 * A check box that can also show a "dot" mark: when the flag is set, the custom mzszStateDot state
 * is added to its drawable state, so state-list drawables can pick a different image. setDot
 * stores the flag and refreshes the drawable state, which calls onCreateDrawableState again.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import net.veltalio.watch.lib.R;
import net.veltalio.watch.lib.util.Logger;

public class DotCheckBox extends CheckBox {
    private static final int []dotStateSet={R.attr.mzszStateDot} ;
    private boolean dot;
    
    public DotCheckBox(Context context, AttributeSet defStyle) {
        super(context, defStyle);
    }

    public boolean isDot() {
        return dot;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates needs room in the array for the
        // added state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isDot()) {
            mergeDrawableStates(drawableState, dotStateSet);
        }
        return drawableState;
    }


    public void setDot(boolean dot) {
        // Unchanged values return early, so nothing is logged or refreshed.
        if(this.dot == dot){
            return ;
        }
        
        if(Logger.enabled){
            Logger.secondLog.debug("DotCheckBox",
                    "setDot: old=" + this.dot + " new=" + dot) ;
        }
        
        this.dot = dot;
        refreshDrawableState();
    }

}
