/*
 * Robolectric tests of the home screen and the screens it opens, checking what they show against
 * data seeded through AppSettings, Fixture and the record stores. Each test seeds settings, step,
 * sleep or wear records, or a StandInWatch, then opens the activity with Fixture.open. It then
 * polls with await until the expected text or chart data appears, since loading completes after
 * the activity is created. Fixture.afternoon runs before each test and Fixture.restore after it.
 * PhotosProvider serves a picture without a file path, and field reads private view state by
 * reflection.
 */
package net.veltalio.watch.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.FormatUtils;
import net.veltalio.watch.model.CalendarDay;
import net.veltalio.watch.mywatch.MyWatchActivity;
import net.veltalio.watch.mywatch.WomanHealthActivity;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.provider.WearRecordManager;
import net.veltalio.watch.stub.StandInWatch;
import net.veltalio.watch.tempCurve.TempCurveActivity;
import net.veltalio.watch.stub.MediaStoreProvider;
import net.veltalio.watch.user.AboutActivity;
import net.veltalio.watch.user.ClipImageActivity;
import net.veltalio.watch.user.HelpActivity;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.user.PersonalInfoActivity;
import net.veltalio.watch.wearstatus.WearStatusActivity;
import net.veltalio.watch.wearstatus.WearStatusDayFragment;
import net.veltalio.watch.widget.CustomeCircleProgressView;
import net.veltalio.watch.widget.NumberSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static net.veltalio.watch.provider.Fixture.SN;
import static net.veltalio.watch.provider.Fixture.at;
import static net.veltalio.watch.provider.Fixture.await;
import static net.veltalio.watch.provider.Fixture.context;
import static net.veltalio.watch.provider.Fixture.shown;
import static net.veltalio.watch.provider.Fixture.shows;
import static net.veltalio.watch.provider.Fixture.sleep;
import static net.veltalio.watch.provider.Fixture.steps;
import static net.veltalio.watch.provider.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() {
        Fixture.afternoon();
    }

    @After
    public void tearDown() {
        Fixture.restore();
    }

    /** A photos app's provider: it serves the picture but has no file path (_data) column. */
    public static class PhotosProvider extends MediaStoreProvider {
        /**
         * Used both to register the provider in serve and to build the URIs serve returns, so the
         * two always agree.
         */
        public static final String AUTHORITY = "net.veltalio.watch.test.photos";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"photo.png"});
            return cursor;
        }

        /** Publishes a picture on disk; returns its URI under this provider. */
        public static Uri serve(File picture) throws Exception {
            // try-with-resources closes the stream before the provider is registered, so the PNG
            // is fully written by the time it is served.
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A blank 300×200 ARGB bitmap at quality 100; the test never checks its pixels.
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The add inherited from MediaStoreProvider returns a URI whose last path segment is
            // taken as the id. The returned URI is then rebuilt under this provider's own
            // authority.
            String id = Robolectric.setupContentProvider(PhotosProvider.class, AUTHORITY).add(picture).getLastPathSegment();
            return Uri.parse("content://" + AUTHORITY + "/" + id);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so name must be
        // declared there. setAccessible lets the test read a private field.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void homeShowsTodayAgainstTheTargetAndTheDrawerShowsTheTotals() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setTarget(10000);
        settings.setRealStepCount(2500);
        settings.setHeight(170);
        settings.setWeight(120);
        settings.setNickname("Ann");
        steps(at(2, 9, 0), 12000, "walk");
        steps(at(1, 9, 0), 3000, "walk");
        steps(at(0, 8, 0), 700, "walk");
        sleep(at(1, 23, 0), 120, "shallow");
        sleep(at(0, 1, 0), 60, "deep");

        final MainActivity home = Fixture.open(MainActivity.class, null).get();
        // The texts expect 500 = 3000 − 2500 (the 3000-step record against the 2500 real steps)
        // and 7500 = 10000 − 2500 (the target less those steps).
        await(shows(home, R.id.stepRecordTitleInfo, "500 steps fewer than yesterday"));
        assertEquals("7500 steps to your goal", text(home, R.id.stepTargetInfo));
        await(shows(home, R.id.stepSleepTitleInfo, home.getString(R.string.sleep_quality_not_good)));
        // Polled because the chart data arrives after the activity opens; entry 8 of the first bar
        // set must hold the 700 steps recorded at(0, 8, 0).
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BarData bars = ((BarChart) shown(home, R.id.recordBarChart)).getData();
                return bars != null && bars.getDataSetByIndex(0).getEntryForIndex(8).getY() == 700f;
            }
        });

        CustomeCircleProgressView ring = (CustomeCircleProgressView) home.findViewById(R.id.circleProgressView);
        // The literal 2500 is boxed to Integer and compared with equals, so this holds only if the
        // field is an int.
        assertEquals(2500, field(ring, "progress"));
        assertEquals(10000, field(ring, "maxProgress"));
        // The expected subtitle uses the same string resource and FormatUtils calls, with 2500
        // steps and 1.7 and 60 as their second arguments.
        assertEquals(home.getString(R.string.steper_count_data_km_k, FormatUtils.formatDistanceKm(2500, 1.7f),
                FormatUtils.formatCaloriesBurned(2500, 60f)), field(ring, "subtitle"));

        ViewGroup titleBar = (ViewGroup) home.findViewById(R.id.titleBarFrame);
        // Clicking the title bar's first child is expected to open the sliding pane.
        titleBar.getChildAt(0).performClick();
        SlidingPaneLayout pane = (SlidingPaneLayout) home.findViewById(R.id.slide_layout);
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 1600, Bitmap.Config.ARGB_8888));
        // The pane's settle animation advances as the view tree draws. Each pass therefore idles
        // the main looper one 16 ms frame and draws the decor view into an off-screen 320×1600
        // bitmap, for at most 100 passes.
        for (int i = 0; i < 100 && !pane.isOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            home.getWindow().getDecorView().draw(frame);
        }
        assertTrue(pane.isOpen());
        await(shows(home, R.id.text_day_number, "1"));
        // The expected value is the three step records averaged: (12000 + 3000 + 700) / 3 = 15700
        // / 3, which integer division makes 5233.
        assertEquals(String.valueOf((12000 + 3000 + 700) / 3),
                ((TextView) home.findViewById(R.id.text_step_counts)).getText().toString());
        assertEquals("Ann", ((TextView) home.findViewById(R.id.circle_image_nickname)).getText().toString());

        int[] menus = {R.id.my_watch_menu, R.id.help_menu, R.id.about_menu, R.id.circle_image_head};
        Class<?>[] screens = {MyWatchActivity.class, HelpActivity.class, AboutActivity.class, PersonalInfoActivity.class};
        // Each click must start its paired screen. getNextStartedActivity removes the intent it
        // returns, so every pass sees only the intent from its own click.
        for (int i = 0; i < menus.length; i++) {
            home.findViewById(menus[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The help screen is opened only while the server runs, and its web view must load
        // cloud.url() + "/help"; the server is stopped afterwards.
        CloudServer cloud = CloudServer.start();
        home.findViewById(R.id.help_menu).performClick();
        Activity help = Fixture.open(HelpActivity.class, shadowOf(home).getNextStartedActivity()).get();
        assertEquals(cloud.url() + "/help", shadowOf((WebView) ((ViewGroup) help.findViewById(R.id.fragment_container)).getChildAt(0)).getLastLoadedUrl());
        cloud.stop();
    }

    @Test
    public void wearStatusAndTemperatureCurveShowTheStoredSamples() throws Exception {
        // Four samples at four times. The chart is expected to show the 350 sample as 35.0, i.e.
        // temperatures divided by ten.
        Calendar[] dawn = {at(2, 4, 0), at(2, 5, 0), at(1, 4, 30), at(1, 7, 0)};
        int[] temps = {330, 340, 350, 360};
        for (int i = 0; i < dawn.length; i++) {
            WearRecordManager.insertRecord(context(), "watch", SN, dawn[i].getTimeInMillis(), 3, temps[i], 0);
        }

        // The intent from Fixture.fromHome must target WearStatusActivity before it is opened with
        // it.
        Intent intent = Fixture.fromHome(-103940096, true);
        assertEquals(WearStatusActivity.class.getName(), intent.getComponent().getClassName());
        final WearStatusActivity wear = Fixture.open(WearStatusActivity.class, intent).get();
        // The top text must show the date of dawn[2], so the screen opens on the day holding the
        // third and fourth samples.
        await(shows(wear, R.id.topInfoText, new CalendarDay(SN, "watch",
                dawn[2].get(Calendar.YEAR), dawn[2].get(Calendar.MONTH), dawn[2].get(Calendar.DATE)).getDateText()));
        View day = null;
        // Keeps the view of a WearStatusDayFragment whose user-visible hint is set. If several
        // match, the last in the list wins; if none does, day stays null.
        for (Fragment f : wear.getSupportFragmentManager().getFragments()) {
            day = f instanceof WearStatusDayFragment && f.getUserVisibleHint() ? f.getView() : day;
        }
        ILineDataSet temp = ((LineChart) day.findViewById(R.id.lineChart)).getData().getDataSetByIndex(0);
        // Two entries for that day. The first is the 350 sample shown as 35, at x = 4 × 60 + 30 =
        // 270, the minute of day of dawn[2].
        assertEquals(2, temp.getEntryCount());
        assertEquals(35f, temp.getEntryForIndex(0).getY(), 0);
        assertEquals(4 * 60 + 30, temp.getEntryForIndex(0).getX(), 0);

        AppSettings.getInstance().setWatchSn("WA01E00000000001");
        intent = Fixture.fromHome(-103940093, false);
        WomanHealthActivity woman = Fixture.open(WomanHealthActivity.class, intent).get();
        woman.findViewById(R.id.tempCurve).performClick();
        intent = shadowOf(woman).getNextStartedActivity();
        final TempCurveActivity curve = Fixture.open(TempCurveActivity.class, intent).get();
        final CombinedChart chart = (CombinedChart) curve.findViewById(R.id.lineChart);
        // Polled until the curve chart's data is set. Its first set must then hold two entries,
        // the first with y = (335 + 30) / 10 = 36.5.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.getData() != null;
            }
        });
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        Entry first = chart.getData().getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals((335 + 30) / 10f, first.getY(), 0.01);
    }

    @Test
    public void theHomeScreenFollowsTheWatchsActivationAndTargetAndTheGoalRowSetsIt() throws Exception {
        CloudServer cloud = CloudServer.start();
        // The watch reports a target of 10000 while the app's own setting is 8000. Home opens
        // before the watch connects, so it must take up the watch's value after connection.
        final StandInWatch watch = Fixture.watch();
        watch.version = "010700";
        watch.target = 10000;
        AppSettings.getInstance().setTarget(8000);
        Fixture.bindStepCountService();
        MainActivity home = Fixture.open(MainActivity.class, null).get();
        Fixture.connect(watch);
        await(shows(home, R.id.richText, "10000 steps"));
        TextView title = (TextView) ((ViewGroup) home.findViewById(R.id.titleBarFrame)).getChildAt(1);
        // Waits for both the watch's activation and the title becoming the app name while the
        // cloud server runs; the server is stopped only after that.
        await(() -> watch.activated && title.getText().toString().equals(home.getString(R.string.app_name)));
        cloud.stop();
        // The goal row opens a dialog. Setting its picker to 12000 and confirming must update both
        // the watch's target and the row's text.
        shown(home, R.id.richText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberSelector) dialog.findViewById(R.id.picker)).setValue(12000);
        dialog.findViewById(R.id.confirmBtn).performClick();
        await(() -> watch.target == 12000);
        await(shows(home, R.id.richText, "12000 steps"));
    }

    @Test
    public void aBackgroundPickedFromAPhotosAppWithoutAFilePathOpensTheClipper() throws Exception {
        Fixture.watch();
        Fixture.bindStepCountService();
        // Both storage permissions are granted before the home screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picture is written under the cache directory and served through PhotosProvider,
        // whose rows have no file path column.
        Uri photo = PhotosProvider.serve(new File(context().getCacheDir(), "photo.png"));
        MainActivity home = Fixture.open(MainActivity.class, null).get();

        home.findViewById(R.id.circleProgressView).performClick();
        // The progress ring opens a dialog; item 1 of its list must start an ACTION_PICK request
        // for a result.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(1);
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Delivers the pick result as if the photos app had answered with the served URI.
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // With no file path to read, the picture must have been copied to tempMainBg.png in the
        // files directory, and that path passed to ClipImageActivity as image_path.
        ShadowActivity.IntentForResult clip = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), clip.intent.getComponent().getClassName());
        File copy = new File(home.getFilesDir(), "tempMainBg.png");
        assertEquals(copy.getPath(), clip.intent.getStringExtra("image_path"));
        assertTrue(copy.exists());
    }
}
