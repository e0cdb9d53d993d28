/*
 * Static helpers that build, size and show Android dialogs for picking a number, a time or a date,
 * confirming an action, entering text, and choosing from a list. Each one inflates a layout into a
 * new Dialog and wires its buttons. Confirm reports the choice to a caller-supplied listener and
 * then dismisses, while cancel only dismisses. The window width is then set from the screen width
 * minus a margin before show() is called. The value pickers keep the in-progress choice in a local
 * holder (an int array, a TimeOfDay or a Triple) that their change listeners update and that
 * confirm reads. The small wrappers at the top only pass a range, a step and a default to
 * showSingleNumSelectDialog.
 */
package net.veltalio.watch.command;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import net.veltalio.watch.R;
import net.veltalio.watch.adapter.IconChoiceAdapter;
import net.veltalio.watch.adapter.StringResIdAdapter;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.model.IconItem;
import net.veltalio.watch.model.TimeOfDay;
import net.veltalio.watch.model.Triple;
import net.veltalio.watch.widget.NumberSelector;
import net.veltalio.watch.widget.SingleSelectDialog;

/**
 * Holds only static methods, and every show call builds a fresh Dialog, so nothing is shared
 * between calls. The methods that return the Dialog let the caller keep it and close it later, for
 * example through dismissDialog.
 */
public class DialogUtils {
    /**
     * Cycle-length picker from 14 to 60 days in steps of 1. A value of 0 is read as "not set" and
     * the picker opens at 28; any other value is passed to the picker unchanged.
     */
    public static Dialog showMensesCycleDialog(Context context,
            int value, ValueSelectListener listener) {
        return showSingleNumSelectDialog(context,
                R.string.woman_health_menses_cycle_length,
                R.string.woman_health_unit_day,
                value == 0 ? 28 : value,
                60,
                14,
                1,
                listener);
    }

    /**
     * Period-length picker from 1 to 14 days in steps of 1, opening at 6 when the stored value is
     * 0.
     */
    public static Dialog showMensesPeriodDialog(Context context,
            int value, ValueSelectListener listener) {
        return showSingleNumSelectDialog(context,
                R.string.woman_health_menses_period_length,
                R.string.woman_health_unit_day,
                value == 0 ? 6 : value,
                14,
                1,
                1,
                listener);
    }

    /**
     * Step-target picker from 1000 to 50000 in steps of 1000, opening at 1000 when the stored
     * value is 0. Any other stored value is handed to the picker as it is.
     */
    public static Dialog showSetTargetDialog(Context context,
            int value, ValueSelectListener listener) {
        return showSingleNumSelectDialog(context,
                R.string.my_watch_set_target,
                R.string.str_step,
                value == 0 ? 1000 : value,
                50000,
                1000,
                1000,
                listener);
    }

    /**
     * Worked cases for the chained conditional: 0 opens at 60, 3 opens at 5, 450 opens at 400, and
     * 72 opens at 72.
     */
    public static Dialog showBodyWeightDialog(Context context,
            int value, ValueSelectListener listener){
        // 0 means unset; other values are clamped to the picker range
        return showSingleNumSelectDialog(context,
                R.string.personal_setting_body_weight,
                R.string.personal_setting_kg,
                value == 0 ? 60 : value < 5 ? 5 : value > 400 ? 400 : value,
                400,
                5,
                1,
                listener);
    }

    /**
     * General single-number picker: titleResId and unitResId are string resources, and max, min,
     * step and init configure the NumberSelector. The confirmed value is read from the picker at
     * the moment confirm is tapped, not tracked while it changes. The listener is invoked without
     * a null check, so callers must pass one. Back press and outside touch close the dialog
     * without calling the listener.
     */
    public static Dialog showSingleNumSelectDialog(Context context,
            int titleResId, int unitResId, int init, int max, int min, int step,
            final ValueSelectListener listener) {

        // MyDialog style supplies the frame; the size is forced later through the window
        // attributes.
        final Dialog d = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the LayoutParams given to setContentView below decide how
        // the root is laid out.
        View contentView = (View) inflater.inflate(
                R.layout.dialog_single_num_select_layout, null);

        TextView title = (TextView) contentView.findViewById(R.id.title);

        title.setText(titleResId);

        TextView unitView = (TextView) contentView.findViewById(R.id.unit);

        unitView.setText(unitResId);

        final NumberSelector picker = (NumberSelector) contentView
                .findViewById(R.id.picker);
        // The range and step are configured before setValue, so the initial value is applied once
        // the bounds for this dialog are in place.
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setStep(step);
        picker.setValue(init);

        // This listener only logs. The result comes from picker.getValue() in the confirm handler,
        // so no separate holder is needed here.
        picker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                Logger.generalLog.warn("DialogUtils", "onValueChange oldVal = " + oldVal
                        + ", newVal = " + newVal);
            }
        });

        Button cancel = (Button) contentView.findViewById(R.id.cancelBtn);
        // Cancel only dismisses; the listener hears nothing, just as with back press or an outside
        // touch.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        Button confirm = (Button) contentView.findViewById(R.id.confirmBtn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing while it
                // handles the value.
                listener.onValueSelected(picker.getValue());
                d.dismiss();
            }
        });

        // The content asks for full width and wrapped height, but the window attributes set
        // afterwards fix the actual width and height.
        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        // The attributes are read from the dialog's window, changed, and written back below before
        // show().
        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Width is the screen width minus what dpToPx returns for 60. For example, a 1080 px wide
        // screen with dpToPx giving 180 leaves a 900 px dialog.
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60f);
        // The height is fixed rather than wrapped, so the picker layout always gets the value
        // dpToPx returns for 300.
        lp.height = CommonUtils.dpToPx(context, 300f);

        // No gravity is set here, so placement comes from the window's defaults and the MyDialog
        // style.
        window.setAttributes(lp);
        d.show();

        return d;
    }

    /**
     * Seconds picker limited to 3 through 30 in steps of 1. The title is a format string that
     * shows the current number and is rewritten on every change. Confirm reports the last value
     * seen by the change listener, starting from init. The listener must not be null.
     */
    public static Dialog showSecondTimeSelectDialog(final Context context,
            final int titleResId, int init, final ValueSelectListener listener) {

        // holds the current value so the anonymous listeners can update it
        final int[] result = {init};
        final Dialog d = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = (View) inflater.inflate(
                R.layout.dialog_second_time_select_layout, null);

        final TextView title = (TextView) contentView.findViewById(R.id.title);

        // titleResId must name a string with one integer format argument. With init 10 the title
        // is formatted with 10.
        title.setText(context.getString(titleResId, Integer.valueOf(init)));

        // The seconds picker reuses the hourPicker view id from its layout.
        NumberSelector secondPicker = (NumberSelector) contentView
                .findViewById(R.id.hourPicker);
        secondPicker.setMaxValue(30);
        secondPicker.setMinValue(3);
        secondPicker.setStep(1);
        secondPicker.setValue(init);

        secondPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                Logger.generalLog.warn("DialogUtils", "onValueChange oldVal = " + oldVal
                        + ", newVal = " + newVal);
                // Stores the new value in the shared one-element array, which is what confirm
                // later reads.
                result[0] = newVal;
                // Keeps the title in step with the picker, so moving from 10 to 11 reformats the
                // title with 11.
                title.setText(context.getString(titleResId, Integer.valueOf(newVal)));
            }
        });

        Button cancel = (Button) contentView.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        Button confirm = (Button) contentView.findViewById(R.id.confirmBtn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports result[0] rather than asking the picker, so the value is whatever the
                // change listener last stored.
                listener.onValueSelected(result[0]);
                d.dismiss();
            }
        });

        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60f);
        lp.height = CommonUtils.dpToPx(context, 300f);
        // Unlike the single-number picker, this dialog is centred explicitly.
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        d.show();

        return d;
    }

    /**
     * Height picker from 50 to 300 in steps of 1, opening at 175 when the stored value is 0; other
     * values are passed through unchanged.
     */
    public static Dialog showBodyHeightDialog(Context context, int value,
            final ValueSelectListener listener) {
        return showSingleNumSelectDialog(context,
                R.string.personal_setting_body_height,
                R.string.personal_setting_cm,
                value == 0 ? 175 : value,
                300,
                50,
                1,
                listener);
    }

    /**
     * Shows IconItem rows with the row at selectedIndex marked. A tap reports the tapped position,
     * marks that row in the adapter, and closes the dialog through dismissDelayed. The method
     * returns nothing, so the caller cannot close the popup itself, and the listener must not be
     * null.
     */
    public static void showSingleSelectPopup(Context context,
            IconItem items[], int selectedIndex, final IntSelectListener listener) {

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.list_single_select_popup_layout, null);

        // SingleSelectDialog is used instead of a plain Dialog here because of its dismissDelayed
        // call below.
        final SingleSelectDialog window = new SingleSelectDialog(
                context,
                R.style.WhiteDialogStyle);
        window.setContentView(contentView);
        window.setCancelable(true);
        window.setCanceledOnTouchOutside(true);

        Window win = window.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60f);
        // Height wraps the content, so it grows with the number of rows while the width keeps the
        // 60 margin.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);

        ListView listView = (ListView) contentView.findViewById(R.id.listView);

        // The adapter receives the initial selectedIndex and is updated on each tap through
        // setSelectedIndex.
        final IconChoiceAdapter adapter = new IconChoiceAdapter(context, items,
                selectedIndex, false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The order is listener first, then the adapter's selection, then the delayed
                // close. The position is the row index in items.
                listener.onSelected(position);
                adapter.setSelectedIndex(position);
                // Closes through dismissDelayed with 300 instead of dismiss(), after the adapter
                // has been told the new selection.
                window.
                        dismissDelayed(300L);
            }

        });

        window.show();
    }

    /**
     * Receives the row position tapped in showSingleSelectPopup or showListTextPopup.
     */
    public static interface IntSelectListener {
        public void onSelected(int value);
    }

    /**
     * Receives the confirmed number from showSingleNumSelectDialog, its wrappers, and
     * showSecondTimeSelectDialog.
     */
    public static interface ValueSelectListener {
        public void onValueSelected(int value);
    }

    /**
     * Receives the update button view from showRomOtaUpdateDialog when that button is tapped.
     */
    public static interface ViewClickListener {
        public void onViewClick(View v);
    }

    /**
     * Receives the confirmed hour and minute from showTimeSelectDialog.
     */
    public static interface TimeSelectListener {
        public void onTimeSelected(TimeOfDay time);
    }

    /**
     * Hour picker from 0 to 23 and minute picker from 0 to 59, both shown with the two-digit
     * formatter. On confirm, a time equal to otherTime (by TimeOfDay.equals) triggers a toast and
     * leaves the dialog open. For example, with otherTime at 22:00, choosing 22:00 shows the toast
     * while 22:30 is reported and closes the dialog. The listener must not be null.
     */
    public static Dialog showTimeSelectDialog(final Context context,
            int titleResId, TimeOfDay init, final TimeOfDay otherTime,
            final TimeSelectListener listener) {

        final Dialog d = new Dialog(context, R.style.MyDialog);
        // A copy of init, so moving the pickers never changes the caller's object. This same copy
        // is the one handed to the listener.
        final TimeOfDay result = new TimeOfDay(init.getHour(), init.getMinute());
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = (View) inflater.inflate(
                R.layout.dialog_time_select_layout, null);

        TextView title = (TextView) contentView.findViewById(R.id.title);

        title.setText(titleResId);

        NumberSelector hourPicker = (NumberSelector) contentView
                .findViewById(R.id.hourPicker);

        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setStep(1);
        hourPicker.setValue(init.getHour());

        // Two-digit display, so 7 shows as 07 in the hour column.
        hourPicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        hourPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                Logger.generalLog.warn("DialogUtils", "onValueChange oldVal = " + oldVal
                        + ", newVal = " + newVal);
                // Only the hour of the shared result changes; the minute stays as last set.
                result.setHour(newVal);
            }
        });

        final NumberSelector minutePicker = (NumberSelector) contentView
                .findViewById(R.id.minutePicker);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setStep(1);
        minutePicker.setValue(init.getMinute());

        minutePicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        minutePicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                Logger.generalLog.warn("DialogUtils", "onValueChange oldVal = " + oldVal
                        + ", newVal = " + newVal);
                // Only the minute of the shared result changes; together with the hour listener,
                // result always holds the current wheel pair.
                result.setMinute(newVal);
            }
        });

        Button cancel = (Button) contentView.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        Button confirm = (Button) contentView.findViewById(R.id.confirmBtn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check keeps the dialog from reporting a time identical to the paired time
                // passed in as otherTime.
                if (result.equals(otherTime)) {
                    ToastUtils.showToastRes(context,
                            R.string.set_remind_dndst_start_and_end_time_cant_same);
                } else {
                    // The listener gets the dialog's own TimeOfDay instance, and the dialog closes
                    // only on this branch.
                    listener.onTimeSelected(result);
                    d.dismiss();
                }
            }
        });

        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60f);
        lp.height = CommonUtils.dpToPx(context, 300f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        d.show();

        return d;
    }

    /**
     * Convenience overload for a non-forced update: the ignore button is shown and the dialog can
     * be cancelled.
     */
    public static Dialog showRomOtaUpdateDialog(final Context context,
            long romSize, String version,
            String detail, int titleResId,
            final ViewClickListener listener) {

        return showRomOtaUpdateDialog(context, romSize, version, detail, titleResId, listener, false);
    }

    /**
     * Update prompt showing the title, the size formatted by formatFileSize, the version name, and
     * an optional release note. When forceUpdate is true, the tip view is made visible, cancelling
     * and outside touch are turned off, and the ignore button is hidden. That leaves the update
     * button as the only way to close the dialog. The listener may be null.
     */
    public static Dialog showRomOtaUpdateDialog(final Context context,
            long romSize, String version,
            String detail, int titleResId,
            final ViewClickListener listener,
            boolean forceUpdate) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_rom_ota_update, null);

        TextView titleTextView = (TextView) view
                .findViewById(R.id.titleTextView);

        titleTextView.setText(titleResId);

        TextView romSizeTV = (TextView) view.findViewById(R.id.romSize);
        TextView tipRemindTV = (TextView) view.findViewById(R.id.tip);
        // The size string resource takes the formatted size as its argument, and the version
        // string takes the version name.
        romSizeTV.setText(context.getString(R.string.update_version_size,
                CommonUtils.formatFileSize(romSize)));
        ((TextView) view.findViewById(R.id.updateVersion)).
                setText(context.getString(R.string.update_version_name, version));
        TextView detailTV = (TextView) view
                .findViewById(R.id.updateDetail);

        // A null or empty detail leaves detailTV as the layout defines it.
        if (!TextUtils.isEmpty(detail)) {
            // first part is shown for Chinese, the second for other languages
            String details[] = detail.split("--------------------");
            // With no separator present the whole text is one part and is shown in every language.
            if (details.length == 1) {
                detailTV.setText(context
                        .getString(R.string.update_new_version_feature)
                        + "\n" + details[0]);
            } else if (Locale.getDefault().getLanguage()
                    .equals("zh")) {
                detailTV.setText(context
                        .getString(R.string.update_new_version_feature)
                        + "\n" + details[0]);
            } else {
                detailTV.setText(context
                        .getString(R.string.update_new_version_feature)
                        + "\n" + details[1]);
            }
        }

        final Dialog dialog = new Dialog(context,
                R.style.WhiteDialogStyle);
        dialog.setContentView(view);

        // forceUpdate decides both the tip's visibility and whether the dialog can be cancelled.
        if(forceUpdate) {
            tipRemindTV.setVisibility(View.VISIBLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60f);
        lp.height = CommonUtils.dpToPx(context, 300f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        Button ignoreButton = (Button) view.findViewById(R.id.btnCancel);
        // In forced mode the ignore button is removed from the layout and never given a click
        // handler.
        if (forceUpdate) {
            ignoreButton.setVisibility(View.GONE);
        } else {
            ignoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        Button updateButton = (Button) view.findViewById(R.id.btnOk);
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The update handler tolerates a null listener and dismisses in every case,
                // including forced mode.
                if (listener != null) {
                    listener.onViewClick(v);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Fixed-text reminder built on showReminderDialog with imageId 0, so the image is hidden. The
     * guide text goes on the left button, which reports BUTTON_NEGATIVE, and the "set" text goes
     * on the right button, which reports BUTTON_POSITIVE.
     */
    public static Dialog showRemindDialog(Context context,
            DialogInterface.OnClickListener listener) {
        return showReminderDialog(context,
                context.getString(R.string.util_common_remind_title2),
                context.getString(R.string.util_common_remind_tips),
                context.getString(R.string.util_common_remind_guide),
                context.getString(R.string.util_common_remind_setted),
                0,
                listener);
    }

    /**
     * Two-button confirmation in which the listener is optional. Cancel sends BUTTON_NEGATIVE and
     * ok sends BUTTON_POSITIVE, each with this dialog, and then dismisses. A null title or detail
     * keeps the text from the layout instead of hiding the view. Back press or an outside touch
     * dismisses without any callback.
     */
    public static Dialog showConfirmDialog(Context context,
            CharSequence title, CharSequence detail,
            final DialogInterface.OnClickListener listener) {

        final Dialog d = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = (View) inflater.inflate(
                R.layout.dialog_operation_confirm_layout, null);

        if (title != null) {
            TextView titleView = (TextView) contentView.findViewById(R.id.title);
            titleView.setText(title);
        }

        if (detail != null) {
            TextView detailView = (TextView) contentView
                    .findViewById(R.id.detail);
            detailView.setText(detail);
        }

        Button cancel = (Button) contentView.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                }
                d.dismiss();
            }
        });

        Button confirm = (Button) contentView.findViewById(R.id.okBtn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                }
                d.dismiss();
            }
        });

        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // A 40 margin instead of 60, and no height is set, so the window keeps the height from its
        // attributes and style.
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        d.show();

        return d;
    }


    /**
     * Sets the day picker's range to the result's month, whose length depends on the year. A day
     * past the month's end is moved to its last day, in the result too: day 31 becomes 30 when the
     * month changes to April, and 29 February becomes 28 in a year that is not a leap year.
     */
    private static void fitDayToMonth(Triple result, NumberSelector dayPicker) {
        // Only year, month and day are overwritten below; the time of day from getInstance does
        // not change the month length.
        Calendar rightNow = Calendar.getInstance();
        // Calendar months are zero-based, so the picker's month is shifted down by one. The day is
        // pinned to 1 so the date exists before the month length is read.
        rightNow.set(result.getFirst(), result.getSecond() - 1, 1);
        // getActualMaximum gives the real length of that month, between 28 and 31.
        int maxDay = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(maxDay);
        if (result.getThird() > maxDay) {
            result.setThird(maxDay);
        }
        // setValue runs even when the day was not moved, so the picker and result agree after the
        // range changes.
        dayPicker.setValue(result.getThird());
    }

    /**
     * Birthday picker: the year runs from the current year minus 100 to the current year, the
     * month from 1 to 12, and the day from 1 to the length of the chosen month. result is a copy
     * of init holding year, month (1 to 12) and day, and confirm passes that same Triple to the
     * listener, which must not be null. It behaves like showDateSelectDialog but inflates
     * dialog_english_date_select_layout.
     */
    public static Dialog showEnglishDateSelectDialog(Context context, Triple init,
            final DateSelectListener listener) {

        final Dialog d = new Dialog(context, R.style.MyDialog);
        final Triple result = new Triple(init.getFirst(),
                init.getSecond(), init.getThird());
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = (View) inflater.inflate(
                R.layout.dialog_english_date_select_layout, null);

        final TextView title = (TextView) contentView.findViewById(R.id.title);

        title.setText(R.string.personal_setting_birthday);

        NumberSelector yearPicker = (NumberSelector) contentView
                .findViewById(R.id.yearPicker);

        // rightNow is read here for the current year and reused further down for the initial day
        // range.
        Calendar rightNow = Calendar.getInstance();
        int year = rightNow.get(Calendar.YEAR);

        yearPicker.setMaxValue(year);
        yearPicker.setMinValue(year - 100);
        yearPicker.setStep(1);
        yearPicker.setValue(init.getFirst());

        yearPicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        final NumberSelector dayPicker = (NumberSelector) contentView
                .findViewById(R.id.dayPicker);

        // Year changes go through fitDayToMonth, so a 29 picked in February drops to 28 when a
        // non-leap year is chosen.
        yearPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                result.setFirst(newVal);
                // February's length depends on the year, so the day range is read again.
                fitDayToMonth(result, dayPicker);
            }
        });

        final NumberSelector monthPicker = (NumberSelector) contentView
                .findViewById(R.id.monthPicker);

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setStep(1);
        monthPicker.setValue(init.getSecond());

        monthPicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        // Month changes also go through fitDayToMonth. For example, day 31 with month moved from 3
        // to 4 becomes 30 in both the picker and result.
        monthPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                result.setSecond(newVal);
                fitDayToMonth(result, dayPicker);
            }
        });

        // The initial day range is computed from init's year and month before any listener fires.
        // Month 2 gives 29 in a leap year and 28 otherwise.
        rightNow.set(result.getFirst(), result.getSecond() - 1, 1);
        int maxDay = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayPicker.setMaxValue(maxDay);
        dayPicker.setMinValue(1);
        dayPicker.setStep(1);
        dayPicker.setValue(init.getThird());

        dayPicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        dayPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                Logger.generalLog.warn("DialogUtils", "onValueChange oldVal = " + oldVal
                        + ", newVal = " + newVal);
                // Day changes are stored directly, since the picker's range already limits them to
                // the current month.
                result.setThird(newVal);
            }
        });

        Button cancel = (Button) contentView.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        Button confirm = (Button) contentView.findViewById(R.id.confirmBtn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the dialog's own Triple; the caller's init object is never
                // written.
                listener.onDateSelected(result);
                d.dismiss();
            }
        });

        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // The width uses a 40 margin, and the height is fixed by the value dpToPx returns for 300.
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40f);
        lp.height = CommonUtils.dpToPx(context, 300f);
        window.setAttributes(lp);
        d.show();

        return d;
    }

    /**
     * Same birthday picker as showEnglishDateSelectDialog with the same ranges, holder and
     * listener flow, but it inflates dialog_date_select_layout.
     */
    public static Dialog showDateSelectDialog(Context context,
            Triple init, final DateSelectListener listener) {

        final Dialog d = new Dialog(context, R.style.MyDialog);
        final Triple result = new Triple(init.getFirst(),
                init.getSecond(), init.getThird());
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = (View) inflater.inflate(
                R.layout.dialog_date_select_layout, null);

        TextView title = (TextView) contentView.findViewById(R.id.title);

        title.setText(R.string.personal_setting_birthday);

        NumberSelector yearPicker = (NumberSelector) contentView
                .findViewById(R.id.yearPicker);

        Calendar rightNow = Calendar.getInstance();
        int year = rightNow.get(Calendar.YEAR);

        yearPicker.setMaxValue(year);
        yearPicker.setMinValue(year - 100);
        yearPicker.setStep(1);
        yearPicker.setValue(init.getFirst());

        yearPicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        final NumberSelector dayPicker = (NumberSelector) contentView
                .findViewById(R.id.dayPicker);

        yearPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                // Re-checks the day range after a year change, for example 29 February moving to a
                // non-leap year becomes 28.
                result.setFirst(newVal);
                // February's length depends on the year, so the day range is read again.
                fitDayToMonth(result, dayPicker);
            }
        });

        final NumberSelector monthPicker = (NumberSelector) contentView
                .findViewById(R.id.monthPicker);

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setStep(1);
        monthPicker.setValue(init.getSecond());

        monthPicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        monthPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                result.setSecond(newVal);
                fitDayToMonth(result, dayPicker);
            }
        });

        // The starting day maximum comes from init's year and month, as in the English variant.
        rightNow.set(result.getFirst(), result.getSecond() - 1, 1);
        int maxDay = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayPicker.setMaxValue(maxDay);
        dayPicker.setMinValue(1);
        dayPicker.setStep(1);
        dayPicker.setValue(init.getThird());

        dayPicker.setFormatter(NumberSelector.getTwoDigitFormatter());

        dayPicker.setOnValueChangedListener(new NumberSelector.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberSelector picker, int oldVal,
                    int newVal) {
                Logger.generalLog.warn("DialogUtils", "onValueChange oldVal = " + oldVal
                        + ", newVal = " + newVal);
                result.setThird(newVal);
            }
        });

        Button cancel = (Button) contentView.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        Button confirm = (Button) contentView.findViewById(R.id.confirmBtn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared Triple that the three change listeners have kept current.
                listener.onDateSelected(result);
                d.dismiss();
            }
        });

        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40f);
        lp.height = CommonUtils.dpToPx(context, 300f);
        window.setAttributes(lp);
        d.show();

        return d;
    }

    /**
     * Reminder dialog in which every part is optional. A null title or detail and an imageId of 0
     * hide their views. A null leftText or rightText hides that button and the divider between the
     * buttons. For example, leftText null with rightText set gives a single right button and no
     * divider. Left sends BUTTON_NEGATIVE and right sends BUTTON_POSITIVE to an optional listener,
     * and each then dismisses.
     */
    public static Dialog showReminderDialog(Context context,
            CharSequence title, CharSequence detail, CharSequence leftText, CharSequence rightText,
            int imageId,
            final DialogInterface.OnClickListener listener) {

        final Dialog d = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = (View) inflater.inflate(
                R.layout.dialog_remind_layout, null);

        if (title != null) {
            TextView titleView = (TextView) contentView.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            contentView.findViewById(R.id.title).setVisibility(View.GONE);
        }
        if (imageId != 0) {
            ImageView imageView = (ImageView) contentView
                    .findViewById(R.id.image);
            imageView.setImageResource(imageId);
        } else {
            contentView.findViewById(R.id.image).setVisibility(View.GONE);
        }
        if (detail != null) {
            TextView detailView = (TextView) contentView
                    .findViewById(R.id.detail);
            detailView.setText(detail);
        } else {
            contentView.findViewById(R.id.detail).setVisibility(View.GONE);
        }

        View divider = contentView.findViewById(R.id.divider);
        Button left = (Button) contentView.findViewById(R.id.leftBtn);
        Button right = (Button) contentView.findViewById(R.id.rightBtn);

        // Hiding either button also hides the shared divider, so a lone button never has a divider
        // beside it.
        if (leftText == null) {
            left.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            left.setText(leftText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                    }
                    d.dismiss();
                }
            });
        }

        if (rightText == null) {
            right.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            right.setText(rightText);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                    }
                    d.dismiss();
                }
            });
        }

        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Width leaves a 40 margin and the height is not set; the dialog is centred.
        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        d.show();
        return d;
    }

    /**
     * Same optional-part and button rules as showReminderDialog, built on dialog_custom_layout.
     */
    public static Dialog showCustomDialog(Context context,
            CharSequence title, CharSequence detail, CharSequence leftText, CharSequence rightText,
            int imageId,
            final DialogInterface.OnClickListener listener) {

        final Dialog d = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = (View) inflater.inflate(
                R.layout.dialog_custom_layout, null);

        if (title != null) {
            TextView titleView = (TextView) contentView.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            contentView.findViewById(R.id.title).setVisibility(View.GONE);
        }
        if (imageId != 0) {
            ImageView imageView = (ImageView) contentView
                    .findViewById(R.id.image);
            imageView.setImageResource(imageId);
        } else {
            contentView.findViewById(R.id.image).setVisibility(View.GONE);
        }
        if (detail != null) {
            TextView detailView = (TextView) contentView
                    .findViewById(R.id.detail);
            detailView.setText(detail);
        } else {
            contentView.findViewById(R.id.detail).setVisibility(View.GONE);
        }

        View divider = contentView.findViewById(R.id.divider);
        Button left = (Button) contentView.findViewById(R.id.leftBtn);
        Button right = (Button) contentView.findViewById(R.id.rightBtn);

        if (leftText == null) {
            left.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            left.setText(leftText);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                    }
                    d.dismiss();
                }
            });
        }

        if (rightText == null) {
            right.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            right.setText(rightText);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                    }
                    d.dismiss();
                }
            });
        }

        d.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        Window window = d.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 40f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        d.show();
        return d;
    }

    /**
     * Overload without an image; imageId 0 makes the image view hidden.
     */
    public static Dialog showCustomDialog(Context context,
            CharSequence title, CharSequence detail, CharSequence leftText, CharSequence rightText,
            final DialogInterface.OnClickListener listener) {
        return showCustomDialog(context, title, detail, leftText, rightText, 0, listener);
    }

    /**
     * Receives the dialog's Triple of year, month (1 to 12) and day.
     */
    public static interface DateSelectListener {
        public void onDateSelected(Triple time);
    }

    /**
     * Receives the EditText's current text when the input dialog is confirmed.
     */
    public static interface TextInputListener {
        public void onTextConfirmed(CharSequence text);
    }

    /**
     * Single-field text input. The hint is applied only when non-empty, and non-empty text is
     * prefilled with the cursor placed after it. Confirm passes inputEditText.getText(), which is
     * the EditText's own Editable rather than a copy, so a listener that keeps it should convert
     * it to a String. The listener must not be null, and the method returns nothing.
     */
    public static void showInputDialog(final Context context, CharSequence title, CharSequence text,
            CharSequence hint, final TextInputListener listener) {
        final Dialog dialog = new Dialog(context,
                R.style.WhiteDialogStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.title);

        final EditText inputEditText = (EditText) view.findViewById(R.id.name);
        titleTextView.setText(title);

        if (!TextUtils.isEmpty(hint)) {
            inputEditText.setHint(hint);
        }

        if (!TextUtils.isEmpty(text)) {
            inputEditText.setText(text);
            // Puts the cursor at the end; for "abc" the selection index is 3.
            inputEditText.setSelection(text.length());
        }

        Button confirmButton = (Button) view.findViewById(R.id.okBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTextConfirmed(inputEditText.getText());
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Only the width is changed here, leaving the height to the layout and the
        // WhiteDialogStyle.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        lp.width = dm.widthPixels - CommonUtils.dpToPx(context, 60f);
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    /**
     * Bottom sheet listing the strings whose resource ids are in textArray, shown through
     * StringResIdAdapter. A row tap reports the ListView position and dismisses, and the cancel
     * button only dismisses. The listener must not be null.
     */
    public static void showListTextPopup(final Context context,
            SparseArray<Integer> textArray, final IntSelectListener listener) {

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.listview_text_popup_layout, null);

        final Dialog window = new Dialog(context,
                R.style.WhiteDialogStyle);
        window.setContentView(contentView);
        window.setCancelable(true);
        window.setCanceledOnTouchOutside(true);

        Window win = window.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full width and wrapped height, anchored to the bottom edge so the list reads as a sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.BOTTOM);
        win.setAttributes(lp);
        // The PopWindowAnimStyle enter and exit animations are set after the attributes.
        win.setWindowAnimations(R.style.PopWindowAnimStyle);

        ListView listView = (ListView) contentView.findViewById(R.id.listView);

        listView.setAdapter(new StringResIdAdapter(context, textArray));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reports the row position from the ListView, which is not necessarily a key of
                // textArray.
                listener.onSelected(position);
                window.dismiss();
            }

        });

        Button cancelButton = (Button) contentView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        window.show();
    }

    /**
     * Accepts null and dialogs already closed, calling dismiss only when the dialog is showing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
