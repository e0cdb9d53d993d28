/*
 * Builds and shows two kinds of dialog from layout resources. One is a confirm/cancel prompt sized
 * to the screen width less 60dp; the other is a bottom-anchored loading panel with a rotating
 * icon. Each show method displays the dialog before returning it, so callers keep the reference
 * and close it with dismissDialog. Button presses reach callers through the two single-method
 * listener interfaces.
 */
package net.veltalio.watch.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.veltalio.watch.lib.R;

public class DialogUtils {

    public static Dialog showDoubleChoiceDialog(Context mContext, CharSequence content, final ConfirmListener confirmListener, final CancelListener cancelListener) {
        final Dialog dialog = new Dialog(mContext, R.style.CustomeDialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_double_choice_layout, null);
        Button confirmBtn = (Button) dialogView.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With a null listener, the
                // press simply closes the dialog.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm(v);
                }
            }
        });
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel(v);
                }
            }
        });
        TextView textView = (TextView) dialogView.findViewById(R.id.doubleChoiceContent);
        textView.setText(content);
        dialog.setContentView(dialogView);
        // Neither the back key nor a touch outside closes the prompt; the buttons or the returned
        // reference must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // The width is the full display width minus 60dp as converted by CommonUtils.dpToPx, which
        // leaves a side margin. The height is left as the window's layout gives it.
        lp.width = dm.widthPixels - CommonUtils.dpToPx(mContext, 60);

        window.setAttributes(lp);
        dialog.show();

        return dialog;
    }

    /**
     * In this overload chain the shorter forms pass false for isTransparent and then for
     * isCancelable, giving a white dialog that the back key cannot close.
     */
    public static Dialog showLoadingDialog(Context context, String tip) {
        return showLoadingDialog(context, tip, false);
    }

    public static Dialog showLoadingDialog(Context context, String tip, boolean isTransparent) {
        return showLoadingDialog(context, tip, isTransparent, false);
    }

    public static Dialog showLoadingDialog(Context context, String tip, boolean isTransparent, boolean isCancelable) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        // 加载图标
        ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
        // 提示文字
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.rotate_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(animation);
        tipTextView.setText(tip);// 设置加载信息
        // isTransparent chooses between the two dialog styles. The rotation was already started on
        // the icon before the dialog exists.
        int style = isTransparent ?
                R.style.TransDialogStyle : R.style.WhiteDialogStyle;
        Dialog dialog = new Dialog(context, style);// 创建自定义样式dialog
        dialog.setContentView(layout);// 设置布局
        dialog.setCancelable(isCancelable);// 是否可以按“返回键”消失
        dialog.setCanceledOnTouchOutside(false);// 点击加载框以外的区域
        Window window = dialog.getWindow();
        // 设置窗口大小、位置、动画等属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the panel spans the full width, takes its
        // height from its content and sits at the bottom of the screen.
        lp.width = -1;
        lp.height = -2;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        // 设置动画样式
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        // The check on Logger.enabled means the message string is built only when logging is on.
        if (Logger.enabled) {
            Logger.thirdLog.debug("MDialog", "makeWaitDialog: lp.height=" + lp.height);
        }
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null and dialogs that are already hidden, so it can be called unconditionally.
     */
    public static void dismissDialog(Dialog dialg) {
    	if (dialg != null && dialg.isShowing()) {
    		dialg.dismiss();
    	}
    }
    
    private static long prevCallTime;
    private static long lastCallTime;

    /**
     * Receives the clicked confirm button view after the dialog has been dismissed.
     */
    public interface ConfirmListener {

        void onConfirm(View v);
    }

    /**
     * Receives the clicked cancel button view after the dialog has been dismissed.
     */
    public interface CancelListener {

        void onCancel(View v);
    }
}
