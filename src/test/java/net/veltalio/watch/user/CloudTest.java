/*
 * Exercises UserManager against a local CloudServer started and stopped around each test. The
 * tests cover a profile and avatar round trip between accounts, storing an advertisement and its
 * picture, the once-a-day version report, and how server errors and an unreachable server reach
 * the caller. Rx results are read with toBlocking().single(), which waits for the call and
 * rethrows errors as RuntimeException. Work that runs in the background is awaited with
 * Fixture.await on a file or setting.
 */
package net.veltalio.watch.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.AccessToken;

import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTest {
    private CloudServer cloud;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance();
    private final UserManager users = UserManager.getInstance();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * A 40 by 40 bitmap filled with one colour, used as an avatar or compressed to PNG for the
     * advertisement.
     */
    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void profileAndAvatarUploadedOnOneInstallComeBackBySync() throws Exception {
        AccountManager.getInstance().loginFacebook(new AccessToken("fb-token", "1001")).toBlocking().single();
        // submitMeasure takes nickname, sex, weight, height and birthday in that order, as the
        // assertions after the sync show: 2, 120, 165.
        assertTrue(users.submitMeasure("Ann", 2, 120, 165, 631152000000L).toBlocking().single());
        assertTrue(users.uploadAvatar(AccountManager.getInstance().getAccount(), picture(Color.RED)).toBlocking().single());

        // Local profile fields and the avatar file are wiped, so anything present after the sync
        // must have been downloaded.
        settings.setNickname(null);
        settings.setHeight(0);
        settings.setWeight(0);
        settings.setSex(0);
        settings.setBirthday(0);
        File avatar = new File(context.getFilesDir(), "avatar.png");
        avatar.delete();
        // Syncing as account 1002 leaves the nickname null, so the first account's profile is not
        // handed to another account.
        AccountManager.getInstance().loginFacebook(new AccessToken("fb-token", "1002")).toBlocking().single();
        users.syncUserInfo().toBlocking().single();
        assertNull(settings.getNickname());
        AccountManager.getInstance().loginFacebook(new AccessToken("fb-token", "1001")).toBlocking().single();
        // Signing back in as 1001 and syncing restores every field and writes the avatar file
        // again.
        assertTrue(users.syncUserInfo().toBlocking().single());

        assertEquals("Ann", settings.getNickname());
        assertEquals(2, settings.getSex());
        assertEquals(120, settings.getWeight());
        assertEquals(165, settings.getHeight());
        assertEquals(631152000000L, settings.getBirthday());
        assertTrue(avatar.exists());
    }

    @Test
    public void adUrlIsStoredAndItsPictureSaved() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        cloud.putAd("http://127.0.0.1/shop", png.toByteArray());
        final File ad = new File(context.getFilesDir(), "ad.png");
        // Deleting the picture first means its appearance proves the refresh downloaded it.
        ad.delete();

        // refreshAdvertisement returns before its download finishes, so the test waits for the
        // file.
        users.refreshAdvertisement(context);
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                return ad.exists();
            }
        });
        assertEquals("http://127.0.0.1/shop", settings.getAdUrl());
        // The stored picture URL points at the local server, not at the shop URL.
        assertTrue(settings.getAdPicUrl().startsWith(cloud.url()));
    }

    @Test
    public void heartbeatReportsTheVersionsOncePerDay() throws Exception {
        settings.setPcbaSn("PCBA0001");
        settings.setWatchSn("WA212345678909");
        settings.setVersion("010400");
        // A last report time of 0 lets the first call report.
        settings.setLastReportTime(0);

        users.reportVersionOncePerDay();
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                return settings.getLastReportTime() > 0;
            }
        });
        settings.setVersion("010500");
        // A second call on the same day with a new version must send nothing, and the sleep gives
        // any such report time to reach the server.
        users.reportVersionOncePerDay();
        Thread.sleep(500);
        // The heartbeat is filed under the watch serial and carries the PCBA serial as str_uuid.
        assertEquals("PCBA0001", cloud.heartbeat("WA212345678909").getString("str_uuid"));
        // The version "010400" is reported as "V01.04.00", so the second call's "010500" never
        // replaced it.
        assertEquals("V01.04.00", cloud.heartbeat("WA212345678909").getString("device_version"));
    }

    @Test
    public void serverErrorAnswersReachTheErrorPaths() {
        assertTrue(users.fetchActiveCode("PCBA0003", 4).toBlocking().single());
        byte[] code = users.getActiveCode();
        try {
            // An empty PCBA serial makes the call fail, and the rethrown error is caught below.
            users.fetchActiveCode("", 4).toBlocking().single();
            fail("a malformed request must fail");
        } catch (RuntimeException expected) {
        }
        // The failed request leaves the active code from the successful call unchanged.
        assertArrayEquals(code, users.getActiveCode());
        // onErrorReturn maps an error to false, so this passes whether the server answers false or
        // fails.
        assertFalse(users.submitMeasure(null, 1, 100, 170, 0).onErrorReturn(new rx.functions.Func1<Throwable, Boolean>() {
            public Boolean call(Throwable e) {
                return false;
            }
        }).toBlocking().single());
        cloud.stop();
        try {
            // With the server stopped, the sync fails, and the RuntimeException wraps the
            // underlying error as its cause.
            users.syncUserInfo().toBlocking().single();
            fail("no server must fail");
        } catch (RuntimeException expected) {
            assertNotNull(expected.getCause());
        }
    }
}
