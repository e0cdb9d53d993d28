/*
 * Writes sleep rows through Fixture and checks what SleepRecordManager builds from them: nights
 * with their segments, one date's summary, and weekly and monthly averages. setUp calls
 * Fixture.afternoon and tearDown calls Fixture.restore around every test, so rows placed with at
 * and on start from the same setting each time.
 */
package net.veltalio.watch.provider;

import net.veltalio.watch.model.WeeklySleepAverage;
import net.veltalio.watch.model.MonthlySleepAverage;
import net.veltalio.watch.model.SleepSummary;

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
import static net.veltalio.watch.provider.Fixture.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SleepAggregationTest {

    @Before
    public void setUp() {
        Fixture.afternoon();
    }

    @After
    public void tearDown() {
        Fixture.restore();
    }

    @Test
    public void nightsRunFromNoonToNoonAndShortOnesAreDropped() {
        // The first three rows are one night; the deep row one minute after 03:00 adds nothing, as
        // the 30 deep minutes show. The 13:00 row starts the next noon-to-noon window, and that
        // short night is expected to be dropped.
        sleep(at(3, 22, 0), 60, "shallow");
        sleep(at(2, 3, 0), 30, "deep");
        sleep(at(2, 3, 1), 30, "deep");
        sleep(at(2, 13, 0), 40, "shallow");

        LinkedHashMap<String, SleepSummary> nights = SleepRecordManager.getDailySleepMap(context(), "watch", SN);
        assertEquals(1, nights.size());
        SleepSummary night = nights.values().iterator().next();
        Calendar day = at(2, 0, 0);
        assertEquals(day.get(Calendar.DATE), night.getDayOfMonth());
        assertEquals(60, night.getSleepShallowMinutes());
        assertEquals(30, night.getSleepDeepMinutes());
        // 22:00 to 03:30 is 330 minutes; less 90 asleep, that leaves 240 awake.
        assertEquals(330 - 90, night.getAwakeMinutes());
        assertEquals(at(2, 3, 30).getTimeInMillis(), night.getEndTimeMillis());

        List<SleepSummary> pages = SleepRecordManager.getSleepDays(context(), "watch", SN);
        assertEquals(1, pages.size());
        assertEquals(2, pages.get(0).getSegments().size());
        assertEquals(90, SleepRecordManager.getDailySleep(context(), SN, "watch",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE)).getSleepTotalMinutes());
        Calendar next = at(1, 0, 0);
        // at(1, 0, 0) is the date the 13:00 row's night would be shown under, so null proves the
        // short night is left out rather than kept empty.
        assertNull(SleepRecordManager.getDailySleep(context(), SN, "watch",
                next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE)));
    }

    @Test
    public void weeksAndMonthsAverageTheirNights() {
        sleep(on(2024, 2, 4, 23, 0), 100, "shallow");
        sleep(on(2024, 2, 5, 22, 0), 150, "shallow");
        sleep(on(2024, 2, 6, 1, 0), 50, "deep");
        sleep(on(2024, 2, 7, 1, 0), 300, "deep");
        sleep(on(2024, 3, 1, 23, 0), 90, "shallow");

        LinkedHashMap<String, MonthlySleepAverage> months = SleepRecordManager.getMonthlySummaries(context(), "watch", SN);
        assertEquals("[202402, 202403]", months.keySet().toString());
        MonthlySleepAverage march = months.get("202402");
        // Truncated averages of three nights totalling 100, 200 and 300: 600/3 = 200, shallow
        // 250/3 = 83, deep 350/3 = 116, awake 30/3 = 10, the 30 being the gap in the night that
        // spans 22:00 to 01:50.
        assertEquals(200, march.getAverageTotalMinutes());
        assertEquals(83, march.getAverageShallowMinutes());
        assertEquals(116, march.getAverageDeepMinutes());
        assertEquals(10, march.getAverageAwakeMinutes());

        LinkedHashMap<String, WeeklySleepAverage> weeks = SleepRecordManager.getWeeklySummaries(context(), "watch", SN);
        assertEquals(2, weeks.size());
        // Two weeks with a first average of 200 fit only if the first three nights share a week
        // and the 90-minute night is alone in the other.
        assertEquals(200, weeks.values().iterator().next().getAverageTotalMinutes());
    }

    @Test
    public void sleepFromNoonSharpIsShownOnTheNextDay() {
        // A row at exactly 12:00 opens the next noon-to-noon window, so it shows under the date of
        // at(1, 0, 0), not at(2, 0, 0).
        sleep(at(2, 12, 0), 60, "shallow");

        Calendar day = at(1, 0, 0);
        SleepSummary night = SleepRecordManager.getDailySleep(context(), SN, "watch",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        assertNotNull(night);
        assertEquals(60, night.getSleepTotalMinutes());
    }
}
