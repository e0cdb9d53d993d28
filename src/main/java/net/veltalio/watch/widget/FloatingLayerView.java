package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Panel over the run map that switches between a sample and a detail view. Each switch slides the
 * panel out at the bottom, lets the callback swap the content, and slides it back in.
 */
public class FloatingLayerView extends FrameLayout {

    public interface SwitchAnimationCallback {
        void showSample();

        void showDetail();
    }

    private static final long SLIDE_DURATION = 200L;

    private SwitchAnimationCallback callback;
    private boolean expanded = false;

    public FloatingLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchAnimation(SwitchAnimationCallback callback) {
        this.callback = callback;
    }

    public void slideUp() {
        if (!expanded) {
            expanded = true;
            slideSwitch();
        }
    }

    public void slideDown() {
        if (expanded) {
            expanded = false;
            slideSwitch();
        }
    }

    private void slideSwitch() {
        animate().cancel();
        animate().translationY(getHeight()).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (expanded) {
                        callback.showDetail();
                    } else {
                        callback.showSample();
                    }
                }
                animate().translationY(0f).setDuration(SLIDE_DURATION).withEndAction(null).start();
            }
        }).start();
    }
}
