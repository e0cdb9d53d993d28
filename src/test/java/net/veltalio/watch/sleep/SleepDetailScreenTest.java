/*
 * Opens SleepDetailActivity from the home sleep row and checks the night, day, week and month
 * views. setUp stores five rows that make four nights of 100, 200 (150 shallow, 50 deep), 300 and
 * 100 minutes.
 */
package net.veltalio.watch.sleep;

import android.app.Activity;
import android.content.Intent;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import net.veltalio.watch.R;
import net.veltalio.watch.provider.Fixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static net.veltalio.watch.provider.Fixture.await;
import static net.veltalio.watch.provider.Fixture.on;
import static net.veltalio.watch.provider.Fixture.shows;
import static net.veltalio.watch.provider.Fixture.text;
import static net.veltalio.watch.provider.Fixture.sleep;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SleepDetailScreenTest {
    private Activity screen;

    @Before
    public void setUp() {
        Fixture.afternoon();
        sleep(on(2024, 2, 4, 23, 0), 100, "shallow");
        sleep(on(2024, 2, 5, 22, 0), 150, "shallow");
        sleep(on(2024, 2, 6, 1, 0), 50, "deep");
        sleep(on(2024, 2, 7, 1, 0), 300, "deep");
        sleep(on(2024, 2, 20, 1, 0), 100, "deep");
    }

    @After
    public void tearDown() {
        Fixture.restore();
    }

    /**
     * Polls until the chart has data and its first data set holds exactly count bars.
     */
    private Callable<Boolean> bars(final BarChart chart, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() == count;
            }
        };
    }

    @Test
    public void theSleepRowOpensNightsAndTheirWeekAndMonthAverages() throws Exception {
        Intent intent = Fixture.fromHome(-103940094, false);
        // The row id given to Fixture.fromHome must resolve to SleepDetailActivity.
        assertEquals(SleepDetailActivity.class.getName(), intent.getComponent().getClassName());
        screen = Fixture.open(SleepDetailActivity.class, intent).get();

        // The latest night is shown first: 100 minutes, from 01:00 to 02:40.
        await(shows(screen, R.id.topInfoText, "3.20"));
        assertEquals("1h 40min", text(screen, R.id.sleepTime1));
        assertEquals("01:00", text(screen, R.id.sleepTime4));
        assertEquals("02:40", text(screen, R.id.sleepTime5));

        screen.findViewById(R.id.dayLayout).performClick();
        final BarChart chart = (BarChart) screen.findViewById(R.id.barChart);
        // Four bars, one per night; the second stacks 150 shallow and 50 deep.
        await(bars(chart, 4));
        assertArrayEquals(new float[]{150, 50},
                ((BarEntry) chart.getData().getDataSetByIndex(0).getEntryForIndex(1)).getYVals(), 0);

        screen.findViewById(R.id.weekLayout).performClick();
        await(bars(chart, 2));
        // Selecting the first week shows the averages from the aggregation test: 200 total, 116
        // deep, 83 shallow, 10 awake.
        chart.highlightValue(0, 0);
        await(shows(screen, R.id.sleepTime1, "3h 20min"));
        assertEquals("1h 56min", text(screen, R.id.sleepTime2));
        assertEquals("1h 23min", text(screen, R.id.sleepTime4));
        assertEquals("0h 10min", text(screen, R.id.sleepTime5));

        screen.findViewById(R.id.monthLayout).performClick();
        // Month averages over four nights, truncated: 700/4 = 175 total (2h 55min), 450/4 = 112
        // deep.
        await(shows(screen, R.id.sleepTime1, "2h 55min"));
        assertEquals("1h 52min", text(screen, R.id.sleepTime2));
    }
}
