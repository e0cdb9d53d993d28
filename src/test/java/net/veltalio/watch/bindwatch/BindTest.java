/*
 * Robolectric tests of binding a watch: scanning and binding through the screens, activating a WA4
 * with a code from the cloud server, taking a MAC address typed by hand, and unbinding. The
 * helpers drive the flow by hand. runLocalManagerService runs the service the first screen starts,
 * because Robolectric only records started services, and follow builds each next activity from the
 * intent the previous one started.
 */
package net.veltalio.watch.bindwatch;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.event.QueueCommandEvent;
import net.veltalio.watch.event.ConnectWatchEvent;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.main.ViewPagerActivity;
import net.veltalio.watch.model.BleDevice;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.service.LocalManagerService;
import net.veltalio.watch.service.StepCountService;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.stub.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindTest {
    private static final String MAC = "C4:7F:51:00:22:01";
    private CloudServer cloud;

    @After
    public void tearDown() {
        Fixture.forgetAppState();
        // Only the activation test starts a server, so the other tests leave cloud null.
        if (cloud != null)
            cloud.stop();
    }

    @Test
    public void bindsTheWatchTheScanFinds() throws Exception {
        StandInWatch watch = new StandInWatch(MAC, "R22").install();
        Activity result = bindThroughTheScreens();
        // The serial number is stored last, so once it is set the other binding settings can be
        // checked.
        Fixture.await(() -> AppSettings.getInstance().getSn() != null);
        AppSettings settings = AppSettings.getInstance();
        assertEquals(MAC, settings.getBoundAddress());
        assertEquals(MAC, settings.getBindMac());
        assertEquals("R22", settings.getWatchType());
        assertEquals(watch.pcbaSn, settings.getDeviceId());
        assertEquals(watch.version, settings.getVersionName());
        // No sticky connect event may be left behind once binding is done.
        assertNull(de.greenrobot.event.EventBus.getDefault().getStickyEvent(ConnectWatchEvent.class));

        result.findViewById(R.id.complete).performClick();
        Activity guide = follow(result, ViewPagerActivity.class).get();
        Fixture.await(() -> watch.count(0x08, 0x05) == 1);
        assertNull(de.greenrobot.event.EventBus.getDefault().getStickyEvent(QueueCommandEvent.class));
        // The guide's content frame holds a ViewPager as its first child.
        ViewPager pages = (ViewPager) ((ViewGroup) guide.findViewById(R.id.contentFrameLayout)).getChildAt(0);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        // Clicks the last child, taken here to be the last page, whose click leads to
        // MainActivity.
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        Intent step = new Intent(RuntimeEnvironment.getApplication(), StepCountService.class);
        // Registers a real StepCountService binder, so that MainActivity's bindService receives
        // one under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(step.getComponent(),
                Robolectric.buildService(StepCountService.class, step).create().get().onBind(step));
        // MainActivity is taken through pause, stop and destroy so its teardown runs too.
        follow(guide, MainActivity.class).pause().stop().destroy();
    }

    @Test
    public void activatesAWa4WatchWithTheCloudsCode() throws Exception {
        cloud = CloudServer.start();
        StandInWatch watch = new StandInWatch(MAC, "WA4").install();
        bindThroughTheScreens();
        byte[] code = cloud.activeCode(watch.pcbaSn);
        // Only the watch's first code.length bytes are compared, since the stream of written code
        // bytes can be longer.
        assertArrayEquals(code, Arrays.copyOf(watch.activationCode.toByteArray(), code.length));
        assertTrue(watch.activated);
        assertTrue(WatchManager.getInstance().isActivated());
        Fixture.await(() -> AppSettings.getInstance().getBoundAddress() != null);
        assertEquals("WA4", AppSettings.getInstance().getWatchType());
        assertEquals(watch.pcbaSn, AppSettings.getInstance().getDeviceId());
    }

    @Test
    public void takesAMacTypedByHand() {
        Activity init = Robolectric.buildActivity(WatchInitActivity.class).setup().get();
        // A long click on the watch image enables the MAC field used below.
        init.findViewById(R.id.watchImage).performLongClick();
        EditText mac = init.findViewById(R.id.mac);
        // type appends one character at a time, so the field's input handling runs for each key
        // the way it does for real typing.
        type(mac, "000000000000");
        init.findViewById(R.id.bind).performClick();
        // All zeros is refused, and nothing gets bound.
        assertNull(AppSettings.getInstance().getBoundAddress());

        mac.setText("");
        type(mac, "c47f51xg002201");
        // Example: c47f51xg002201 becomes C4:7F:51:00:22:01, with the letters x and g dropped, hex
        // in upper case and colons inserted.
        assertEquals(MAC, mac.getText().toString());
        init.findViewById(R.id.bind).performClick();
        assertEquals(MAC, AppSettings.getInstance().getBoundAddress());
        // A typed MAC is stored without opening any next screen. Two toasts are counted across
        // both bind clicks.
        assertNull(shadowOf(init).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void unbindForgetsTheWatch() throws Exception {
        StandInWatch watch = Fixture.connect(Fixture.watch());
        Activity unbind = Robolectric.buildActivity(UnbindActivity.class).setup().get();

        unbind.findViewById(R.id.unbind).performClick();
        Fixture.await(() -> !watch.isConnected());
        // Unbinding must clear the bound watch, the serial and the PCBA serial, leave the GATT
        // disconnected and close the screen.
        assertNull(AppSettings.getInstance().getBoundWatch());
        assertNull(AppSettings.getInstance().getSn());
        assertNull(WatchManager.getInstance().getPcbaSn());
        assertEquals(BleDevice.State.DISCONNECTED, WatchManager.getInstance().getGattState());
        assertTrue(unbind.isFinishing());
    }

    private Activity bindThroughTheScreens() throws Exception {
        Activity init = Robolectric.buildActivity(WatchInitActivity.class).setup().get();
        // This must run after WatchInitActivity is set up, since that is where the service gets
        // started; its start command is then run by hand.
        runLocalManagerService();
        init.findViewById(R.id.bind).performClick();
        Activity scan = follow(init, ScanActivity.class).get();
        Activity bind = follow(scan, BindActivity.class).get();
        Activity result = follow(bind, BindResultActivity.class).get();
        // The result screen must have been opened with the success value.
        assertEquals(BindResultFragment.RESULT_SUCCESS, result.getIntent().getStringExtra(BindResultFragment.RESULT_KEY));
        return result;
    }

    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray())
            field.append(String.valueOf(key));
    }

    static void runLocalManagerService() {
        Intent intent;
        do {
            // Pulls started service intents in order until it reaches the LocalManagerService one.
            // Earlier intents are discarded.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(LocalManagerService.class.getName()));
        Robolectric.buildService(LocalManagerService.class, intent).create().startCommand(0, 1);
    }

    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
        // Waits for the start, then consumes the intent. The activity is built from that same
        // intent so its extras reach it.
        Fixture.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }
}
