/*
 * Shows a month calendar where the user marks whether the selected day is the first or last day of
 * a period. The answers are stored in AppSettings and drawn as calendar decorations.
 * onViewInflated wires the title bar and calendar, selects today and limits the range; onStart
 * then decorates from the stored start time. Picking a date re-checks both yes/no groups against
 * the stored start and length. Their listeners write values back and call decorateCalendar. Each
 * time a group is checked in code, its listener is detached first so the check isn't taken as an
 * answer.
 */
package net.veltalio.watch.mywatch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;
import java.util.Date;

import net.veltalio.watch.R;
import net.veltalio.watch.model.DateRecord;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.mywatch.decorator.MensesDecorator;
import net.veltalio.watch.mywatch.decorator.OvulationDayDecorator;
import net.veltalio.watch.mywatch.decorator.OvulationPeriodDecorator;
import net.veltalio.watch.mywatch.decorator.SelectedDateDecorator;
import net.veltalio.watch.mywatch.decorator.TodayDecorator;
import net.veltalio.watch.tempCurve.TempCurveActivity;
import net.veltalio.watch.widget.CommonListItem;

public class WomanHealthFragment extends BaseFragment implements OnMonthChangedListener, OnDateSelectedListener {
    public static final String TAG = "WomanHealthFragment";

    /**
     * One selected-date decorator is shared for the fragment's life. onDateSelected moves its
     * date, and decorateCalendar adds this same instance back after each removeDecorators.
     */
    private final SelectedDateDecorator periodDecoratorHelper = new SelectedDateDecorator();

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.calendarView)
    MaterialCalendarView widget;

    Calendar calendar = Calendar.getInstance();

    @Bind(R.id.firstDayLine)
    LinearLayout mFirstDayLine;
    @Bind(R.id.firstDayRadioGroup)
    RadioGroup mFirstDayRadioGroup;
    @Bind(R.id.firstDayYesRadio)
    RadioButton mFirstDayYesRadio;
    @Bind(R.id.firstDayNoRadio)
    RadioButton mFirstDayNoRadio;

    @Bind(R.id.lastDayLine)
    LinearLayout mLastDayLine;
    @Bind(R.id.lastDayRadioGroup)
    RadioGroup mLastDayRadioGroup;
    @Bind(R.id.lastDayYesRadio)
    RadioButton mLastDayYesRadio;
    @Bind(R.id.lastDayNoRadio)
    RadioButton mLastDayNoRadio;

    @Bind(R.id.tempCurve)
    CommonListItem mTempCurve;

    private final int maxMensesLength = 14;
    private final int minMensesLength = 1;
    private final int maxCycleLength = 60;
    private final int minCycleLength = 14;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_woman_health, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mTitleBar.setTitle(getString(R.string.woman_health_menu), true);
        mTitleBar.setTitleStartButtonVisibility(View.VISIBLE);
        mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
        Drawable icon = getResources().getDrawable(R.drawable.icon_settings);
        mTitleBar.setTitleEndButtonDrawable(icon);
        // The settings screen edits the cycle and period lengths; onStart redraws with them when
        // this fragment is shown again.
        mTitleBar.setTitleEndButtonOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WomanHealthSettingsActivity.class);
                startActivity(intent);
            }
        });
        mTempCurve.setArrowDisplay(true);
        mTempCurve.setTitleAndInfo(getString(R.string.woman_health_temp_curve), null);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        this.widget.setOnMonthChangedListener(this);
        this.widget.setOnDateChangedListener(this);
        this.widget.setShowOtherDates(2);
        this.widget.setAllowClickDaysOutsideCurrentMonth(false);

        // Today goes through CalendarDay, the same conversion whose getTime() the first-day
        // listener stores, so a start stored for today can compare equal.
        Date date = CalendarDay.from(calendar).getDate();
        Logger.generalLog.warn(TAG, "mzOnViewCreated date = " + date.toString());

        // Both groups are first checked against today's date. selectedDay is assigned just
        // below, before any user click can reach the listeners that read it.
        updateFirstDayRadioGroup(date);
        updateLastDayRadioGroup(date);

        widget.setSelectedDate(calendar.getTime());
        selectedDay = CalendarDay.from(calendar);

        // Selectable range: from five months back to five months ahead
        Calendar startCalendar = Calendar.getInstance();
        // Starts on the first day of the month five months back. Month 2 is below 5, so the year
        // drops by one and (2 - 5 + 12) % 12 = 9: October of the previous year. Month 7 gives 2:
        // March of the same year.
        startCalendar.set(month < 5 ? year - 1 : year, (month - 5 + 12) % 12, 1);

        Calendar endCalendar = Calendar.getInstance();
        int endMonth = (month + 5) % 12;
        // month >= 7 is exactly when month + 5 passes 11. Month 7 gives endMonth 0, January of the
        // next year; month 6 gives 11, December of the same year.
        endCalendar.set(month >= 7 ? year + 1 : year, endMonth, 1);
        // getActualMaximum caps the 30/31 choice, so the end is the month's last day. For endMonth
        // 1 this is min(31, 28) = 28, or 29 in a leap year.
        endCalendar.set(Calendar.DAY_OF_MONTH, Math.min(isLongMonth(endMonth) ? 31 : 30,
                endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

        widget.state().edit().setMinimumDate(startCalendar.getTime()).setMaximumDate(endCalendar.getTime()).commit();
    }

    /**
     * Takes a 0-based Calendar month. Returns false only for indices 3, 5, 8 and 10, which get day
     * 30 as the range end; every other index gets day 31.
     */
    private boolean isLongMonth(int month) {
        if (month == 10 || month == 5 || month == 3 || month == 8) return false;
        return true;
    }

    /**
     * True only when getYear() and getMonth() of the given day match the YEAR and MONTH of
     * calendar, which stays at the month the fragment was created in.
     */
    private boolean isInCurrentMonth(CalendarDay calendarDay) {
        if (calendar.get(Calendar.YEAR) == calendarDay.getYear()
                && calendar.get(Calendar.MONTH) == calendarDay.getMonth()) {
            return true;
        }

        return false;
    }

    /**
     * Checks Yes only when a non-zero start time is stored and it equals date; otherwise No.
     * Afterwards a fresh FirstDayCheckedListener replaces the detached one.
     */
    private void updateFirstDayRadioGroup(Date date) {
        long startTime = AppSettings.getInstance().getMensesStartTime();
        mFirstDayRadioGroup.setOnCheckedChangeListener(null);

        if (startTime != 0) {
            Date startDate = new Date(startTime);
            Logger.generalLog.warn(TAG, "updateFirstDayRadioGroup startDate = " + startDate.toString() + ", date = " + date.toString());

            // Date.equals compares milliseconds, so date must match the stored value exactly, not
            // merely fall on the same day.
            if (date.equals(startDate)) {
                mFirstDayRadioGroup.check(mFirstDayYesRadio.getId());
            } else {
                mFirstDayRadioGroup.check(mFirstDayNoRadio.getId());
            }
        } else {
            mFirstDayRadioGroup.check(mFirstDayNoRadio.getId());
        }

        mFirstDayRadioGroup.setOnCheckedChangeListener(new FirstDayCheckedListener());
    }

    private void updateLastDayRadioGroup(Date date) {
        long firstDayTime = AppSettings.getInstance().getMensesStartTime();
        // The last day is start + (length - 1) calendar days; a length of 6 gives start + 5 days.
        Calendar lastDayCalendar = Calendar.getInstance();
        lastDayCalendar.setTimeInMillis(firstDayTime);
        lastDayCalendar.add(Calendar.DAY_OF_MONTH, AppSettings.getInstance().getMensesLength() - 1);
        long lastDayTime = lastDayCalendar.getTimeInMillis();
        mLastDayRadioGroup.setOnCheckedChangeListener(null);

        // A firstDayTime of 0 means no start is stored. The epoch-based sum above is then ignored
        // and No is checked.
        if (firstDayTime != 0 && date.equals(new Date(lastDayTime))) {
            mLastDayRadioGroup.check(mLastDayYesRadio.getId());
        } else {
            mLastDayRadioGroup.check(mLastDayNoRadio.getId());
        }

        mLastDayRadioGroup.setOnCheckedChangeListener(new LastDayCheckedListener());
    }

    /**
     * Paging the calendar keeps the selection, so both groups are re-evaluated for selectedDay
     * rather than the new month. The rows show only while the displayed month is the creation
     * month; INVISIBLE keeps their space so the layout doesn't shift.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        Logger.generalLog.warn(TAG, "onMonthChanged date = " + date.getCalendar());
        updateFirstDayRadioGroup(selectedDay.getDate());
        updateLastDayRadioGroup(selectedDay.getDate());

        if (isInCurrentMonth(date)) {
            mFirstDayLine.setVisibility(View.VISIBLE);
            mLastDayLine.setVisibility(View.VISIBLE);
        } else {
            mFirstDayLine.setVisibility(View.INVISIBLE);
            mLastDayLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the day the radio groups refer to. It is set to today in onViewInflated and to each
     * picked day; both listeners read it to get the time to store or compare.
     */
    CalendarDay selectedDay;

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        Logger.generalLog.warn(TAG, "onDateSelected date = " + date.getCalendar());
        selectedDay = date;
        updateFirstDayRadioGroup(date.getDate());
        updateLastDayRadioGroup(date.getDate());
        periodDecoratorHelper.setSelectedDate(date.getDate());
        widget.invalidateDecorators();
    }

    /**
     * A null date clears the period markings, leaving only the today and selected-day decorators.
     * Otherwise a DateRecord built from the start, period length and cycle length feeds the three
     * period decorators. removeDecorators runs first in both branches, so repeated calls replace
     * decorators rather than stacking them.
     */
    private void decorateCalendar(Date date) {
        if (date == null) {
            widget.removeDecorators();
            widget.addDecorators(
                    new TodayDecorator(getActivity()),
                    periodDecoratorHelper);
        } else {
            int cycleLength = AppSettings.getInstance().getCycleLength();
            // A value of 0 means the length was never stored. The default 28 is written back so
            // later reads see it; period length defaults to 6 the same way.
            if (cycleLength == 0) {
                cycleLength = 28;
                AppSettings.getInstance().setCycleLength(28);
            }
            int mensesLength = AppSettings.getInstance().getMensesLength();
            if (mensesLength == 0) {
                mensesLength = 6;
                AppSettings.getInstance().setMensesLength(6);
            }

            Logger.generalLog.warn(TAG, "addDecorator cycleLength = " + cycleLength + ", mensesLength = " + mensesLength);
            DateRecord dateRecord = new DateRecord(date, mensesLength, cycleLength);
            Logger.generalLog.warn(TAG, "addDecorator getStartDate = " + dateRecord.getDate().toString());

            widget.removeDecorators();
            widget.addDecorators(
                    new MensesDecorator(getActivity(), dateRecord),
                    new OvulationPeriodDecorator(getActivity(), dateRecord),
                    new OvulationDayDecorator(getActivity(), dateRecord),
                    new TodayDecorator(getActivity()),
                    periodDecoratorHelper);
        }

        widget.invalidateDecorators();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Yes stores the selected day's time as the period start and decorates from it. No stores 0,
     * which reads as no start, and removes the markings. The last-day group is then re-evaluated,
     * since its Yes depends on the start just changed.
     */
    class FirstDayCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == mFirstDayYesRadio.getId()) {
                System.out.println("选中了female!");

                long time = selectedDay.getDate().getTime();
                AppSettings.getInstance().setMensesStartTime(time);

                Logger.generalLog.warn(TAG, "onCheckedChanged getDate = " + selectedDay.getDate().toString());

                decorateCalendar(selectedDay.getDate());

            } else if (checkedId == mFirstDayNoRadio.getId()) {
                System.out.println("选中了male!");

                AppSettings.getInstance().setMensesStartTime(0L);

                decorateCalendar(null);
            }

            updateLastDayRadioGroup(selectedDay.getDate());
        }
    }

    /**
     * Yes stores the inclusive day count from the start to the selected day as the period length.
     * No extends the stored length by one day. Any answer that would leave 1..14 is undone by
     * checking the other button in code.
     */
    class LastDayCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == mLastDayYesRadio.getId()) {
                System.out.println("选中了female!");

                long startTime = AppSettings.getInstance().getMensesStartTime();
                long time = selectedDay.getDate().getTime();

                // Whole days, rounded, plus one: a start of day 1 at 00:00 and a selection
                // of day 6 at 00:00 give 5 + 1 = 6. With no start stored (0), the result is far
                // above 14.
                int diffDays = (int) Math.round((time - startTime) / (24.0 * 60 * 60 * 1000)) + 1;
                // A day before the start gives 0 or less; a day more than 13 days after it gives
                // over 14. In either case No is checked again and nothing is stored.
                if (diffDays < 1 || diffDays > 14) {
                    // Detaching around the check keeps this revert from re-entering
                    // onCheckedChanged.
                    mLastDayRadioGroup.setOnCheckedChangeListener(null);
                    mLastDayRadioGroup.check(mLastDayNoRadio.getId());
                    mLastDayRadioGroup.setOnCheckedChangeListener(new LastDayCheckedListener());
                } else {
                    AppSettings.getInstance().setMensesLength(diffDays);
                    refreshFromStartDate();
                }
            } else if (checkedId == mLastDayNoRadio.getId()) {
                // Example: with length 6 and the selected day as day 6, No makes the length 7, so
                // day 6 is no longer the last day. At 14 the length can't grow, so Yes is checked
                // back.
                int diffDays = AppSettings.getInstance().getMensesLength();
                if (diffDays < 14) {
                    AppSettings.getInstance().setMensesLength(diffDays + 1);
                    refreshFromStartDate();
                } else {
                    mLastDayRadioGroup.setOnCheckedChangeListener(null);
                    mLastDayRadioGroup.check(mLastDayYesRadio.getId());
                    mLastDayRadioGroup.setOnCheckedChangeListener(new LastDayCheckedListener());
                }
                System.out.println("选中了male!");
            }

            updateFirstDayRadioGroup(selectedDay.getDate());
        }
    }

    private void refreshFromStartDate() {
        long startTime = AppSettings.getInstance().getMensesStartTime();
        if (startTime != 0) {
            Date startDate = new Date(startTime);
            decorateCalendar(startDate);
        } else {
            decorateCalendar(null);
        }
    }

    @OnClick(R.id.tempCurve)
    void onClickTempCurve() {
        Intent intent = new Intent(getActivity(), TempCurveActivity.class);
        startActivity(intent);
    }

    /**
     * Runs each time the fragment starts, including on return from the settings or temperature
     * screen, so lengths changed there are redrawn.
     */
    @Override
    public void onStart() {
        Logger.generalLog.warn(TAG, "onStart");
        super.onStart();
        refreshFromStartDate();
    }
}
