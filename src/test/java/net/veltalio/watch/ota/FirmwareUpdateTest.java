package net.veltalio.watch.ota;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.FileUtils;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.mywatch.MyWatchActivity;
import net.veltalio.watch.mywatch.Screens;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.service.StepCountService;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.stub.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Adapter item id of the firmware row in the My Watch list; otaRow looks for it, and the long
     * press passes it as the id.
     */
    private static final int OTA_ROW = -87162875;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 3000 bytes from seed 5, the same every run; half of it is 1500 bytes.
     */
    private final byte[] image = new byte[3000];
    private CloudServer cloud;
    private StandInWatch watch;

    @Before
    public void setUp() throws Exception {
        Updates.setUp();
        cloud = CloudServer.start();
        new Random(5).nextBytes(image);
    }

    @After
    public void tearDown() {
        cloud.stop();
        Fixture.forgetAppState();
    }

    /**
     * Wraps the image as the single entry watch_ota.img, the same name the unpack test reads back.
     */
    private static byte[] zip(byte[] image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("watch_ota.img"));
            zip.write(image);
        }
        return out.toByteArray();
    }

    @Test
    public void anArchiveThatListsAFileButNotItsFolderIsUnpacked() throws Exception {
        File zip = new File(app.getCacheDir(), "ota.zip");
        // The notes/readme.txt entry is empty and has no notes/ directory entry before it. unzipTo
        // must create that folder itself and still reach the image.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("notes/readme.txt"));
            out.putNextEntry(new ZipEntry("watch_ota.img"));
            out.write(image);
        }
        File dir = new File(app.getCacheDir(), "unzip");
        assertTrue(FileUtils.unzipTo(zip, dir));
        assertArrayEquals(image, Files.readAllBytes(new File(dir, "watch_ota.img").toPath()));
    }

    private static ListView myWatch() {
        return Screens.view(Robolectric.buildActivity(MyWatchActivity.class).setup().get(), R.id.listView);
    }

    /**
     * Returns the first position whose item id is OTA_ROW, scanning from the top.
     */
    private static int otaRow(ListView list) {
        int row = 0;
        while (list.getAdapter().getItemId(row) != OTA_ROW)
            row++;
        return row;
    }

    /**
     * Opens a new My Watch screen and taps the firmware row, which starts the check.
     */
    private void checkFromMyWatch() {
        ListView list = myWatch();
        Screens.tapRow(list, otaRow(list));
    }

    /**
     * The update notices are read from notification id 1.
     */
    private Notification notice() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void myWatchOffersNewerFirmwareWhichIsSentToTheWatchUntilItReportsDone() throws Exception {
        watch = Fixture.connect(Fixture.watch());
        cloud.putFirmware("R22", "010400", "新功能--------------------new features", zip(image));

        checkFromMyWatch();
        Fixture.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The offer dialog cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btnOk).performClick();
        // Status 4 is the state after which the success notice is expected.
        Fixture.await(() -> OtaUpdateManager.getInstance().getStatus() == 4);

        // With 3000 bytes, the second half is bytes 1500 to 2999; the test expects what the watch
        // recorded to begin with exactly those.
        byte[] secondHalf = Arrays.copyOfRange(image, image.length / 2, image.length);
        assertArrayEquals(secondHalf, Arrays.copyOf(watch.firmware, secondHalf.length));
        assertEquals(app.getString(R.string.update_ota_success), shadowOf(notice()).getContentTitle());
        assertFalse(WatchManager.getInstance().isOtaRunning());
        assertEquals(1, AppSettings.getInstance().getTimingRemindType());
    }

    @Test
    public void theStartOffersNewerFirmwareForAnEarlyR22AsAForcedUpdate() throws Exception {
        watch = Fixture.connect(Fixture.watch());
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_WATCH_SN)));
        Fixture.await(() -> watch.watchSn.equals(AppSettings.getInstance().getWatchSn()));
        cloud.putFirmware("R22", "010400", "", zip(image));

        // MainActivity binds StepCountService, so Robolectric is given a real binder to hand back.
        Intent step = new Intent(app, StepCountService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(step.getComponent(),
                Robolectric.buildService(StepCountService.class, step).create().get().onBind(step));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // The server answers once the started screen listens, as over a slower network.
        synchronized (cloud) {
            main.create().start();
        }
        // The remaining lifecycle steps run after the lock is released.
        main.postCreate(null).resume().visible();
        Fixture.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The forced offer uses the watch update title, cannot be cancelled and shows the tip
        // view.
        assertEquals(app.getString(R.string.update_watch_ota), ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tip).getVisibility());
    }

    @Test
    public void aLongPressSendsTheImageOnStorageToTheWatch() throws Exception {
        watch = Fixture.connect(Fixture.watch());
        // The image is placed under veltalio/OTA on external storage, where the long-press action
        // looks for it; mkdirs creates the folders.
        File file = new File(Environment.getExternalStorageDirectory(), "veltalio/OTA/watch_ota.img");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);

        ListView list = myWatch();
        int row = otaRow(list);
        // The long press is invoked directly with the row's view, position and id; the confirm
        // dialog's okBtn then starts the transfer.
        list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, row), row, OTA_ROW);
        Screens.dialog().findViewById(R.id.okBtn).performClick();
        Fixture.await(() -> OtaUpdateManager.getInstance().getStatus() == 4);

        assertArrayEquals(Arrays.copyOfRange(image, image.length / 2, image.length), Arrays.copyOf(watch.firmware, image.length / 2));
    }

    @Test
    public void myWatchSaysSoWhenTheWatchHasTheNewestFirmware() throws Exception {
        watch = Fixture.connect(Fixture.watch());
        // Same model with version 010300: the check ends in the no-update toast and shows no
        // dialog.
        cloud.putFirmware("R22", "010300", "", zip(image));

        checkFromMyWatch();
        Fixture.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.no_app_and_router_update), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWatchThatGoesAwayDuringTheTransferEndsInTheFailureNotice() throws Exception {
        watch = Fixture.connect(Fixture.watch(new StandInWatch(Fixture.MAC, "R22") {
            @Override
            protected void receive(UUID characteristic, byte[] value) {
                // super records the write first, so received(CONFIG) already includes it; on the
                // second CONFIG write the watch goes away.
                super.receive(characteristic, value);
                if (CONFIG.equals(characteristic) && received(CONFIG).size() == 2)
                    goAway();
            }
        }));
        cloud.putFirmware("R22", "010400", "", zip(image));

        checkFromMyWatch();
        Fixture.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Status 5 is the state after which the failure notice is expected.
        Fixture.await(() -> OtaUpdateManager.getInstance().getStatus() == 5);

        // At least two CONFIG writes arrived, yet no firmware was recorded, so the drop came
        // before any image was stored.
        assertTrue(watch.received(StandInWatch.CONFIG).size() >= 2);
        assertNull(watch.firmware);
        assertEquals(app.getString(R.string.update_ota_failed), shadowOf(notice()).getContentTitle());
    }
}
