/*
 * Checks sharing end to end: a detail screen opened from a home row shows its figure, and its
 * share button starts ShareActivity. Each share button writes a card image, then starts an intent
 * aimed at an installed app. Apps count as installed only after install registers them with
 * Robolectric's package manager, so the last test, which installs none, expects a not-installed
 * toast. Runs with the zh-rCN qualifier, with one step row and one sleep row stored in setUp.
 */
package net.veltalio.watch.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.sleep.SleepDetailActivity;
import net.veltalio.watch.steper.SteperCountDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static net.veltalio.watch.provider.Fixture.await;
import static net.veltalio.watch.provider.Fixture.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ShareTest {
    /**
     * The card image file in the app's external "image" directory; handedOn deletes it before each
     * tap, so a non-empty file proves that tap wrote it.
     */
    private final File card = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("image"), "sport.png");

    @Before
    public void setUp() {
        Fixture.afternoon();
        Fixture.steps(on(2024, 2, 6, 10, 0), 1000, "walk");
        Fixture.sleep(on(2024, 2, 7, 1, 0), 300, "deep");
    }

    @After
    public void tearDown() {
        Fixture.restore();
    }

    /**
     * Registers each package name with an ApplicationInfo so that package-manager lookups made
     * while sharing find it.
     */
    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Opens the detail screen of the home row, waits for its figure and taps its share button. */
    private ActivityController<ShareActivity> share(long row, Class<? extends Activity> type, final int figure, final String value) throws Exception {
        final Activity detail = Robolectric.buildActivity(type, Fixture.fromHome(row, false)).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(((TextView) detail.findViewById(figure)).getText().toString());
            }
        });
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.titleBarFrame);
        // The share button is taken to be the title bar's last child.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Intent intent = Fixture.started(detail);
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    private Intent handedOn(final Activity activity, int button) throws Exception {
        card.delete();
        activity.findViewById(button).performClick();
        final Intent[] sent = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Started intents with no package are skipped, so the wait ends only on one aimed
                // at a specific app.
                do {
                    sent[0] = shadowOf(activity).getNextStartedActivity();
                } while (sent[0] != null && sent[0].getPackage() == null);
                return sent[0] != null;
            }
        });
        assertTrue(card.length() > 0);
        return sent[0];
    }

    @Test
    public void stepCardIsRenderedAndHandedToWeChatAndMoments() throws Exception {
        install("com.tencent.mm");
        Activity activity = share(-103940095, SteperCountDetailActivity.class, R.id.steperNumText, "1000").get();
        assertEquals("1000", ((TextView) activity.findViewById(R.id.stepNumText)).getText().toString());

        Intent chat = handedOn(activity, R.id.shareWeChat);
        assertEquals("com.tencent.mm", chat.getPackage());
        // The WeChat chat share is expected with scene 0 and both image and thumbnail bytes; the
        // moments button differs only in scene 1.
        assertEquals(0, chat.getIntExtra("scene", -1));
        assertTrue(chat.getByteArrayExtra("imageData").length > 0);
        assertTrue(chat.getByteArrayExtra("thumbData").length > 0);
        assertEquals(1, handedOn(activity, R.id.shareMoment).getIntExtra("scene", -1));
    }

    @Test
    public void sleepCardIsHandedToQqAndWeiboAndWeiboAnswers() throws Exception {
        install("com.tencent.mobileqq", "com.sina.weibo");
        // The sleep detail waits for "3.7", the text its top view shows for the night stored in
        // setUp.
        ActivityController<ShareActivity> controller = share(-103940094, SleepDetailActivity.class, R.id.topInfoText, "3.7");
        ShareActivity activity = controller.get();

        Intent qq = handedOn(activity, R.id.shareQQ);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // QQ and Weibo receive the card's file path rather than bytes.
        assertEquals(card.getAbsolutePath(), qq.getStringExtra("imageLocalUrl"));
        Intent weibo = handedOn(activity, R.id.shareWeibo);
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals(card.getAbsolutePath(), weibo.getStringExtra("imagePath"));

        // Weibo's reply comes back through newIntent with errCode 0 and the same transaction
        // string as the outgoing Weibo intent; the test expects the success toast.
        controller.newIntent(new Intent().putExtra("errCode", 0).putExtra("transaction", weibo.getStringExtra("transaction")));
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppThatIsNotInstalledIsNotOffered() throws Exception {
        Activity activity = share(-103940095, SteperCountDetailActivity.class, R.id.steperNumText, "1000").get();
        // With nothing installed, tapping WeChat is expected to show the not-installed toast.
        activity.findViewById(R.id.shareWeChat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.share_not_install_wechat), ShadowToast.getTextOfLatestToast());
    }
}
