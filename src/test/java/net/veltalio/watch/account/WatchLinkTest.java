/*
 * Robolectric tests of the phone's link to a bound watch: reconnecting, the periodic time sync,
 * deactivation, Bluetooth being switched off and on, a watch going out of range, handling of an
 * unanswered command, and the frame parser and checksum. Fixture supplies and connects the watch
 * and polls conditions with await. Each check on traffic reads the watch's count for a pair of
 * codes.
 */
package net.veltalio.watch.account;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.veltalio.watch.command.CommandHelper;
import net.veltalio.watch.command.WatchCommand;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.MessageEvent;
import net.veltalio.watch.event.RequestEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.stub.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static net.veltalio.watch.stub.StandInWatch.bytes;
import static net.veltalio.watch.stub.StandInWatch.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private static final String MAC = "C4:7F:51:00:22:01";
    private static final long HOUR = 3600 * 1000L;

    @After
    public void tearDown() {
        Fixture.forgetAppState();
    }

    @Test
    public void keeperReconnectsABoundWatch() throws Exception {
        StandInWatch watch = Fixture.watch();
        // The adapter is off while the keeper starts and is then switched on with no broadcast
        // sent. The count is still 0 before the wait and must reach 1 once authed.
        shadowOf(adapter()).setEnabled(false);
        Fixture.keeper();
        shadowOf(adapter()).setEnabled(true);
        assertEquals(0, watch.count(0x0b, 0x01));
        Fixture.await(() -> WatchManager.getInstance().isAuthed());
        assertEquals(1, watch.count(0x0b, 0x01));
    }

    @Test
    public void keeperSyncsTheTimeEvery48Hours() throws Exception {
        StandInWatch watch = Fixture.watch();
        long before = System.currentTimeMillis();
        // Puts the last sync 49 hours back, beyond the 48 hours of the test's name. The test then
        // waits for the count of 2 and for the stored time to be renewed.
        AppSettings.getInstance().setLastTimingTime(before - 49 * HOUR);
        Fixture.connect(watch);
        Fixture.await(() -> watch.count(0x08, 0x05) == 2);
        assertTrue(AppSettings.getInstance().getLastTimingTime() >= before);
    }

    @Test
    public void keeperDeactivatesAWatchTheCloudDoesNotKnow() throws Exception {
        CloudServer cloud = CloudServer.start();
        try {
            StandInWatch watch = Fixture.watch(new StandInWatch(MAC, "WA4"));
            // Marks the time as just synced, so the sync from the previous test is not due and
            // takes no part here.
            AppSettings.getInstance().setLastTimingTime(System.currentTimeMillis());
            Fixture.keeper();
            Fixture.await(() -> WatchManager.getInstance().isActivated());
            // The server is replaced by a freshly started one. After that, the test expects one
            // 0x22, 0x0d frame and activation cleared both in WatchManager and on the watch. The
            // finally block stops whichever server is running at that point.
            cloud.stop();
            cloud = CloudServer.start();
            Fixture.await(() -> watch.count(0x22, 0x0d) == 1);
            Fixture.await(() -> !WatchManager.getInstance().isActivated());
            assertFalse(watch.activated);
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void bluetoothOffAndOnReachWatchManager() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());

        shadowOf(adapter()).setEnabled(false);
        // The state change broadcast is sent by hand so the app's receiver sees each switch.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        Fixture.await(() -> WatchManager.getInstance().getGatt() == null);
        assertFalse(watch.isConnected());
        // The count is taken after the link drops, so the second wait can only pass after a new
        // connection.
        int accesses = watch.count(0x0b, 0x01);

        shadowOf(adapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        Fixture.await(() -> WatchManager.getInstance().isAuthed() && watch.count(0x0b, 0x01) > accesses);
    }

    @Test
    public void aWatchThatWalksAwayIsReconnectedWhenItComesBack() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        watch.goAway();
        Fixture.await(() -> !WatchManager.getInstance().isAuthed());
        // Back in range, the count must reach 2: the first connection and the reconnection.
        watch.inRange = true;
        Fixture.await(() -> WatchManager.getInstance().isAuthed() && watch.count(0x0b, 0x01) == 2);
    }

    @Test
    public void unansweredCommandIsResentOnceThenTheLinkIsRenewed() throws Exception {
        StandInWatch watch = Fixture.watch(new StandInWatch(Fixture.MAC, "R22") {
            @Override
            protected void answer(int content, int index, byte[] data) {
                // Frames with content 0x0c get no answer; all others get the normal one.
                if (content != 0x0c)
                    super.answer(content, index, data);
            }
        });
        Screen screen = new Screen();
        List<WatchCommand> messages = screen.messages;
        Fixture.connect(watch);
        // Registered after connecting, so Screen records only the messages posted from here on.
        EventBus.register(screen);

        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_POWER)));
        EventBus.post(new QueueCommandEvent(new RequestEvent(WatchCommand.WATCH_GET_TARGET)));
        // Only one 0x0c frame is counted, and no 0x0d, 0x08 frame yet: the second queued command
        // waits behind the unanswered one.
        Fixture.await(() -> watch.count(0x0c, 0x01) == 1);
        assertEquals(0, watch.count(0x0d, 0x08));
        // Advancing the main looper by 3 seconds lets the resend timer fire. A second 3-second
        // step then ends the wait with a fail message and a new link.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Fixture.await(() -> watch.count(0x0c, 0x01) == 2);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Fixture.await(() -> messages.contains(WatchCommand.WATCH_GET_POWER_FAIL_RESP));
        Fixture.await(() -> watch.count(0x0b, 0x01) == 2 && WatchManager.getInstance().isAuthed());
        // Still 2 after the link is renewed, so the command is sent twice and no more.
        assertEquals(2, watch.count(0x0c, 0x01));
        EventBus.unregister(screen);
    }

    @Test
    public void parserTurnsUnreadableFramesIntoNone() {
        // Covers four kinds of frame that are not read: bare bytes that are not a frame, content
        // 0x7f, content 0x1b with one data byte, and a 0x1c frame with byte 2 overwritten. The
        // last one must also carry no bytes.
        assertEquals(WatchCommand.WATCH_COMMAND_NONE, CommandHelper.parseCommand(bytes(0x22, 0x02)).target);
        assertEquals(WatchCommand.WATCH_COMMAND_NONE, CommandHelper.parseCommand(frame(0x7f, bytes(0x01, 0x05))).target);
        assertEquals(WatchCommand.WATCH_COMMAND_NONE, CommandHelper.parseCommand(frame(0x1b, bytes(0x09))).target);
        byte[] notACommand = frame(0x1c, bytes(0x30, 0x31, 0x30, 0x33, 0x30, 0x30, 80));
        notACommand[2] = 0x01;
        MessageEvent none = CommandHelper.parseCommand(notACommand);
        assertEquals(WatchCommand.WATCH_COMMAND_NONE, none.target);
        assertNull(none.bytes);
    }

    @Test
    public void checksumFollowsTheModelAndIsNotCheckedOnReceipt() {
        byte[] packet = bytes(0x22, 0x04, 0x02, 0xf0, 0x20);
        // The same five bytes get a different sixth byte for R20 than for R22. A null model gives
        // the R22 result.
        assertEquals(0x10, CommandHelper.addChecksum(packet, "R20")[5] & 0xff);
        assertEquals(0xd0, CommandHelper.addChecksum(packet, "R22")[5] & 0xff);
        assertEquals(0xd0, CommandHelper.addChecksum(packet, null)[5] & 0xff);
        byte[] sumOfR20 = frame(0x1d, bytes(0x18, 0x40, 0x1f, 0, 0, 1, 2));
        // The last byte is overwritten with 0x77, yet the frame still parses. target.bytes must
        // begin 0x40, 0x1f, 0, 0, which read little-endian is 0x1f40 = 8000.
        sumOfR20[sumOfR20.length - 1] = (byte) 0x77;
        MessageEvent target = CommandHelper.parseCommand(sumOfR20);
        assertEquals(WatchCommand.WATCH_GET_TARGET_RESP, target.target);
        assertEquals(8000, StandInWatch.le(target.bytes, 0, 4));
    }

    public static class Screen {
        /**
         * A CopyOnWriteArrayList lets await read the list while events are still being added.
         */
        final List<WatchCommand> messages = new CopyOnWriteArrayList<>();

        public void onEvent(MessageEvent event) {
            messages.add(event.target);
        }
    }

    private static BluetoothAdapter adapter() {
        // The adapter comes from the BluetoothManager system service, so shadowOf can switch it on
        // and off.
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
