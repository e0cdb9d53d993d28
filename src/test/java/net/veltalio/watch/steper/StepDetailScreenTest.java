/*
 * Opens SteperCountDetailActivity from the home step row and checks its hour, day, week and month
 * pages, including after the activity is recreated. setUp sets a height of 170 and stores 500
 * steps on day 4 (300 walk, 200 run) and 1005 on day 6 (5 walk at 00:00, 1000 walk at 10:00). The
 * bars helper reads a chart either from the visible HourFragment page or from the activity's own
 * view tree.
 */
package net.veltalio.watch.steper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.FormatUtils;
import net.veltalio.watch.provider.Fixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import static net.veltalio.watch.provider.Fixture.await;
import static net.veltalio.watch.provider.Fixture.on;
import static net.veltalio.watch.provider.Fixture.shows;
import static net.veltalio.watch.provider.Fixture.text;
import static net.veltalio.watch.provider.Fixture.steps;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepDetailScreenTest {
    private Activity screen;

    @Before
    public void setUp() {
        Fixture.afternoon();
        // Height 170 becomes the 1.7f passed to FormatUtils.formatDistanceKm in the asserts.
        AppSettings.getInstance().setHeight(170);
        steps(on(2024, 2, 4, 9, 0), 300, "walk");
        steps(on(2024, 2, 4, 9, 5), 200, "run");
        steps(on(2024, 2, 6, 0, 0), 5, "walk");
        steps(on(2024, 2, 6, 10, 0), 1000, "walk");
    }

    @After
    public void tearDown() {
        Fixture.restore();
    }

    /** The bars of the tab chart, or of the hour page on show. */
    private IBarDataSet bars(boolean page) {
        // Starts from the root view so that a tab chart outside the pager is found; a visible
        // HourFragment replaces it only when page is true.
        View parent = screen.findViewById(R.id.titleBarFrame).getRootView();
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (page && f instanceof HourFragment && f.getUserVisibleHint()) {
                parent = f.getView();
            }
        }
        return ((BarChart) parent.findViewById(R.id.barChart)).getData().getDataSetByIndex(0);
    }

    @Test
    public void hourPagesThatTheSystemRecreatesAreShownAndBuiltAgain() throws Exception {
        ActivityController<SteperCountDetailActivity> controller =
                Fixture.open(SteperCountDetailActivity.class, Fixture.fromHome(-103940095, false));
        await(shows(controller.get(), R.id.steperNumText, "1005"));
        // recreate tears the activity down and builds a new one, so the hour pages come back
        // through the fragment manager and must be shown and filled again.
        controller.recreate();
        screen = controller.get();
        await(shows(screen, R.id.steperNumText, "1005"));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        // Flips between pages 0 and 1 so that the other hour page becomes visible.
        pager.setCurrentItem(1 - pager.getCurrentItem());

        screen.findViewById(R.id.dayLayout).performClick();
        await(shows(screen, R.id.daySteperNumText, "1005"));
        screen.findViewById(R.id.hourLayout).performClick();
        // 25 entries on the visible hour page show that it rebuilt its bars.
        await(() -> bars(true).getEntryCount() == 25);
        // ButterKnife takes clicks again only after the main loop has run once more.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStepRowOpensHourDayWeekAndMonthPagesOfTheStoredSteps() throws Exception {
        Intent intent = Fixture.fromHome(-103940095, false);
        assertEquals(SteperCountDetailActivity.class.getName(), intent.getComponent().getClassName());
        screen = Fixture.open(SteperCountDetailActivity.class, intent).get();

        await(shows(screen, R.id.steperNumText, "1005"));
        assertEquals(FormatUtils.formatDistanceKm(1005, 1.7f), text(screen, R.id.steperKmText));
        // Entry 0 holds the 5 walk steps from 00:00 and entry 10 the 1000 from 10:00, each given
        // as walk then run.
        assertEquals(25, bars(true).getEntryCount());
        assertArrayEquals(new float[]{5, 0}, ((BarEntry) bars(true).getEntryForIndex(0)).getYVals(), 0);
        assertArrayEquals(new float[]{1000, 0}, ((BarEntry) bars(true).getEntryForIndex(10)).getYVals(), 0);

        screen.findViewById(R.id.dayLayout).performClick();
        await(shows(screen, R.id.daySteperNumText, "1005"));
        assertEquals(2, bars(false).getEntryCount());
        // The day tab has one bar per day with steps, day 4 stacking 300 walk and 200 run.
        assertArrayEquals(new float[]{300, 200}, ((BarEntry) bars(false).getEntryForIndex(0)).getYVals(), 0);

        screen.findViewById(R.id.weekLayout).performClick();
        // The week tab shows the daily average over two active days, 1505/2 = 752, and uses the
        // full 1505 for distance.
        await(shows(screen, R.id.daySteperNumText, "752"));
        assertEquals(1, bars(false).getEntryCount());
        assertEquals(FormatUtils.formatDistanceKm(1505, 1.7f), text(screen, R.id.daySteperDsText));

        screen.findViewById(R.id.monthLayout).performClick();
        // The month header carries walk 300 + 5 + 1000 = 1305 and run 200; its time text is 20
        // active minutes spread over 2 days.
        await(shows(screen, R.id.topInfoText, screen.getString(R.string.clock_month_mar) + screen.getString(R.string.steper_detail_date_top_text, "1305", "200")));
        assertEquals(FormatUtils.formatMinutesFromSeconds(20 / 2f), text(screen, R.id.daySteperTimeText));
        assertEquals("752", text(screen, R.id.daySteperNumText));

        // A device with no records: the day tab draws its no-data text.
        AppSettings.getInstance().setPcbaSn("none");
        // The same intent reopens the screen, now for a serial with no rows.
        final Activity empty = Fixture.open(SteperCountDetailActivity.class, intent).get();
        empty.findViewById(R.id.dayLayout).performClick();
        final String[] drawn = {null};
        await(() -> {
            // The overridden drawText keeps the last string the chart draws, so the wait ends once
            // the chart draws the no-data text.
            empty.findViewById(R.id.barChart).draw(new Canvas() {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn[0] = text;
                }
            });
            return empty.getString(R.string.step_have_no_data_today).equals(drawn[0]);
        });
    }
}
