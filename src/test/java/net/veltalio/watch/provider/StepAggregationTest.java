/*
 * Writes step rows through Fixture and checks what StepRecordStore aggregates from them per hour,
 * day, week and month, plus its date-keyed history and a stepRecord result. setUp calls
 * Fixture.afternoon and tearDown calls Fixture.restore around every test.
 */
package net.veltalio.watch.provider;

import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.HourModel;
import net.veltalio.watch.model.MonthStepModel;
import net.veltalio.watch.model.WeekStepModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import static net.veltalio.watch.provider.Fixture.SN;
import static net.veltalio.watch.provider.Fixture.at;
import static net.veltalio.watch.provider.Fixture.context;
import static net.veltalio.watch.provider.Fixture.on;
import static net.veltalio.watch.provider.Fixture.steps;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StepAggregationTest {

    @Before
    public void setUp() {
        Fixture.afternoon();
    }

    @After
    public void tearDown() {
        Fixture.restore();
    }

    @Test
    public void dayIsSummedByHourAndPeriodLeavingOutLaterRowsAndRepeatedSlots() {
        steps(at(1, 9, 0), 100, "walk");
        steps(at(1, 9, 5), 50, "run");
        steps(at(1, 10, 0), 200, "walk");
        // A second walk row in the same 10:00 slot is ignored, so that hour keeps 200, not 999.
        // The row at(0, 23, 0) is left out entirely: only one day is loaded, and getTotalSteps for
        // its date is 0.
        steps(at(1, 10, 0), 999, "walk");
        steps(at(0, 23, 0), 500, "walk");

        List<DayStepModel> days = StepRecordStore.loadDayRecords(context(), "watch", SN);
        assertEquals(1, days.size());
        DayStepModel day = days.get(0);
        // Walk 100 + 200 = 300, run 50, total 350.
        assertEquals(300, day.getWalkStepCount());
        assertEquals(50, day.getRunStepCount());
        assertEquals(350, day.getTotalStepCount());
        // Hour keys join year, month, day of month and hour with dashes.
        HourModel nine = day.getDayMap().get(day.year + "-" + day.month + "-" + day.dayOfMonth + "-9");
        assertEquals(100, nine.getWalkSteps());
        assertEquals(50, nine.getRunSteps());
        assertEquals(2, day.getDayList().size());
        assertEquals(200, day.getDayList().get(0).getSteps());
        assertEquals(150, day.getDayList().get(1).getSteps());
        assertEquals(10, day.getDayList().get(1).getTitleValue());
        Calendar today = at(0, 0, 0);
        assertEquals(0, StepRecordStore.getTotalSteps(context(), today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DATE), "watch", SN));
    }

    @Test
    public void weeksAndMonthsSumStepsDaysAndMinutes() {
        steps(on(2024, 2, 4, 8, 0), 100, "walk");
        // A run row in the same slot as a walk row is kept, unlike a repeated walk row.
        steps(on(2024, 2, 4, 8, 0), 40, "run");
        steps(on(2024, 2, 6, 9, 0), 60, "walk");
        steps(on(2024, 3, 10, 9, 0), 10, "walk");

        LinkedHashMap<String, MonthStepModel> months = StepRecordStore.loadMonthRecords(context(), "watch", SN, null);
        assertEquals("[202402, 202403]", months.keySet().toString());
        MonthStepModel march = months.get("202402");
        assertEquals(160, march.getWalkStepCount());
        assertEquals(40, march.getRunStepCount());
        assertEquals(2, march.getActiveDays());
        // The asserts fit 5 active minutes per distinct row time: day 4 has two rows at 08:00 and
        // gets 5, day 6 adds 5, giving 10.
        assertEquals(10, march.getActiveMinutes());

        LinkedHashMap<String, WeekStepModel> weeks = StepRecordStore.loadWeekRecords(context(), "watch", SN,
                new LinkedHashMap<String, WeekStepModel>());
        assertEquals(2, weeks.size());
        WeekStepModel week = weeks.values().iterator().next();
        // The first week holds days 4 and 6: 100 + 40 + 60 = 200 steps.
        assertEquals(200, week.getTotalStepCount());
        assertEquals(2, week.getActiveDays());
        assertEquals(10, week.getActiveMinutes());

        LinkedHashMap<String, DayStepModel> byDate = new LinkedHashMap<>();
        StepRecordStore.parseHistoryByDate(context(), "watch", SN, byDate);
        // Date keys are the year, the two-digit month as given to on, and the two-digit day.
        assertEquals("[20240204, 20240206, 20240310]", byDate.keySet().toString());
        assertEquals(5, byDate.get("20240204").getActiveMinutes());

        // A serial with no stored rows gives zero for both values.
        assertArrayEquals(new Integer[]{70, 1}, StepRecordStore.stepRecord(context(), "watch", SN, 100));
        assertArrayEquals(new Integer[]{0, 0}, StepRecordStore.stepRecord(context(), "watch", "other", 100));
    }

    @Test
    public void lateDecemberDaysInWeekOneJoinTheFollowingJanuarysWeek() {
        // 31 December 2024 falls in week 1, so its 100 steps go under key 202501 with the 50 from
        // 2 January 2025, while 2024's own week 1 keeps 10.
        steps(on(2024, 0, 2, 9, 0), 10, "walk");
        steps(on(2024, 11, 31, 9, 0), 100, "walk");
        steps(on(2025, 0, 2, 9, 0), 50, "walk");

        LinkedHashMap<String, WeekStepModel> weeks = StepRecordStore.loadWeekRecords(context(), "watch", SN,
                new LinkedHashMap<String, WeekStepModel>());
        assertEquals("[202401, 202501]", weeks.keySet().toString());
        assertEquals(10, weeks.get("202401").getTotalStepCount());
        assertEquals(150, weeks.get("202501").getTotalStepCount());
    }
}
