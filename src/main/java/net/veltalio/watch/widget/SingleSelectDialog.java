package net.veltalio.watch.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

/**
 * Dialog for single choice lists that can close itself a moment after a choice is made.
 */
public class SingleSelectDialog extends Dialog {

    private final Handler handler = new Handler();

    public SingleSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void dismissDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }
}
