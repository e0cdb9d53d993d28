/*
 * Shows toasts from text or string resources. Resource variants resolve the string first, using
 * the application instance when the context is null, and then delegate to showToastWithDuration or
 * showError. Those two and showToast log the text as a warning instead of showing anything when
 * given a null context.
 */
package net.veltalio.watch.lib.util;

import android.content.Context;
import android.widget.Toast;

import net.veltalio.watch.lib.base.BaseApp;

public class ToastUtils {

    public static void showToastRes( Context toastCtx, int res ) {
        showToastWithDuration(toastCtx, getTextOrAppString(toastCtx, res), Toast.LENGTH_SHORT);
    }

    /**
     * Goes through showError, so it behaves like showToastWithDuration except that a null context
     * is logged under the error label.
     */
    public static void showToastResDuration( Context toastCtx, int res, int duration) {
        showError(toastCtx, getTextOrAppString(toastCtx, res), duration);

    }

    public static void showToast( Context toastCtx, CharSequence text ) {
        if( null == toastCtx )
        {
            Logger.generalLog.warn("MToast", "show: " + text);
            return;
        }

        Toast.makeText(toastCtx, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithDuration( Context toastCtx, CharSequence text, int duration ) {
        if( null == toastCtx )
        {
            Logger.generalLog.warn("MToast", "show: " + text);
            return;
        }
        Toast.makeText(toastCtx, text, duration).show();
    }

    public static void showErrorRes(Context toastCtx, int res) {

        showError(toastCtx, getTextOrAppString(toastCtx, res), Toast.LENGTH_SHORT);
    }

    public static void showError( Context toastCtx, CharSequence text, int duration ) {
        if( null == toastCtx )
        {
            Logger.generalLog.warn("MToast", "error: " + text);
            return;
        }

        Toast.makeText(toastCtx, text, duration).show();
    }


    // INTERNAL

    private static CharSequence getTextOrAppString( Context target, int res ) {
        // The fallback only affects the string lookup; callers still pass their original, possibly
        // null, context to the display methods.
        if( null == target )
            target = BaseApp.getInstance();

        return target.getString(res);
    }


}
