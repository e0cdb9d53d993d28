/*
 * Exercises AccountLoginActivity against a local CloudServer that is started fresh for each test
 * and stopped afterwards. Each sign-in button opens a provider screen for a result; answer feeds a
 * reply back and drains the main looper. The test then checks the next screen, the stored account,
 * the restored settings and the BackUpDataService actions started. setUp logs out and zeroes
 * height and weight, so a sign-in with no stored profile leads to PersonalInfoActivity, while one
 * with a profile leads to MainActivity.
 */
package net.veltalio.watch.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.service.BackUpDataService;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.wxapi.WXEntryActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private CloudServer cloud;
    /**
     * Shared singleton settings; tests read the height back from it after sign-in.
     */
    private final AppSettings settings = AppSettings.getInstance();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        AccountManager.getInstance().logout();
        settings.setHeight(0);
        settings.setWeight(0);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private Activity open() {
        return Robolectric.buildActivity(AccountLoginActivity.class, new Intent()).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the sign-in screen that the button opened for a result. */
    private void answer(Activity activity, int resultCode, Intent data) {
        // Takes the next activity started for a result, so the button must have started one; if
        // none was started, request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> backUpActions() {
        List<Integer> actions = new ArrayList<>();
        // Reading started services drains them, so a second call returns only services started
        // after the first; BackUpDataService intents with no doAction extra record 0.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (BackUpDataService.class.getName().equals(started.getComponent().getClassName()))
                actions.add(started.getIntExtra("doAction", 0));
        return actions;
    }

    @Test
    public void facebookSignInRestoresTheBackupAndProfileAndOpensTheMainScreen() throws Exception {
        // Signs in directly and submits a profile with height 165, so a later sign-in has a
        // profile to restore, then logs out so the screen must do the restoring.
        AccountManager.getInstance().loginFacebook(new AccessToken("fb-token", "1001")).toBlocking().single();
        UserManager.getInstance().submitMeasure("Ann", 2, 120, 165, 631152000000L).toBlocking().single();
        AccountManager.getInstance().logout();
        Activity activity = open();
        click(activity, R.id.btnFacebook);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "1001"));

        // With a stored profile, sign-in ends on MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), Fixture.nextScreen(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        AccountInfo account = AccountManager.getInstance().getAccount();
        // The nickname is the fixed "com.facebook.account", and the email holds the Facebook user
        // id.
        assertEquals("com.facebook.account", account.getNickname());
        assertEquals("1001", account.getEmail());
        assertEquals(165, settings.getHeight());
        // The four back-up actions are expected in exactly this order.
        assertEquals(java.util.Arrays.asList(538313509, 538313512, 538313507, 538313513), backUpActions());
    }

    @Test
    public void googleAndTwitterSignInsCompleteWithTheirResultsAndAskForTheProfile() throws Exception {
        Activity google = open();
        click(google, R.id.btnGoogle);
        answer(google, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "g-42").putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "g-token"));
        // With height and weight zeroed in setUp, Google sign-in goes to PersonalInfoActivity; the
        // email is the Google id extra, not the token.
        assertEquals(PersonalInfoActivity.class.getName(), Fixture.nextScreen(google).getComponent().getClassName());
        assertEquals("com.google.account", AccountManager.getInstance().getAccount().getNickname());
        assertEquals("g-42", AccountManager.getInstance().getAccount().getEmail());

        AccountManager.getInstance().logout();
        Activity twitter = open();
        click(twitter, R.id.btnTwitter);
        answer(twitter, Activity.RESULT_OK, new Intent()
                .putExtra("tk", "t-token").putExtra("ts", "t-secret").putExtra("screen_name", "ann").putExtra("user_id", 77L));
        assertEquals(PersonalInfoActivity.class.getName(), Fixture.nextScreen(twitter).getComponent().getClassName());
        assertEquals("com.twitter.account", AccountManager.getInstance().getAccount().getNickname());
        // Twitter's long user_id 77 is stored as the text "77".
        assertEquals("77", AccountManager.getInstance().getAccount().getEmail());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void weChatQqAndWeiboEndInTheErrorPath() throws Exception {
        Activity weChat = open();
        click(weChat, R.id.btnWeiXin);
        // With WeChat not installed, tapping its button is expected to show the not-installed
        // toast.
        assertEquals(weChat.getString(R.string.login_uninstall_weixin), ShadowToast.getTextOfLatestToast());

        // Resetting toasts before each case makes getTextOfLatestToast reflect only that case.
        ShadowToast.reset();
        Activity weibo = open();
        click(weibo, R.id.btnWeiBo);
        answer(weibo, Activity.RESULT_OK, new Intent().putExtra("uid", "w-1"));
        // A Weibo reply carrying only a uid still ends in the failure toast.
        assertEquals(weibo.getString(R.string.login_unsuccessfully), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Activity activity = open();
        click(activity, R.id.btnQQ);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "q-token").putExtra("openid", "q-1"));
        assertEquals(activity.getString(R.string.login_unsuccessfully), ShadowToast.getTextOfLatestToast());

        assertNull(AccountManager.getInstance().getAccount());
        // None of these paths stores an account or leaves the login screen.
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        // WXEntryActivity, given type 1 and a code, starts AccountLoginActivity; building that
        // activity from the started intent finishes the WeChat path later, hence the await. No
        // dialog may still be showing afterwards.
        Activity answer = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("type", 1).putExtra("code", "wx-code")).setup().get();
        Robolectric.buildActivity(AccountLoginActivity.class, Fixture.started(answer)).setup();
        Fixture.await(() -> weibo.getString(R.string.login_unsuccessfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void skipOpensThePersonalInfoScreenWhileTheProfileIsIncomplete() {
        Activity activity = open();
        click(activity, R.id.textEgnoreLogin);
        assertEquals(PersonalInfoActivity.class.getName(), Fixture.started(activity).getComponent().getClassName());
        assertNull(AccountManager.getInstance().getAccount());
    }

    @Test
    public void anUnreachableCloudLeavesTheUserOnTheSignInScreen() throws Exception {
        // Stopping the cloud before the Facebook reply makes sign-in fail with the login-failed
        // toast, which is awaited rather than read at once.
        cloud.stop();
        final Activity activity = open();
        click(activity, R.id.btnFacebook);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "1001"));

        Fixture.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.account_login_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No activity is started, and the login screen stays open.
        assertNull(Fixture.started(activity));
        assertFalse(activity.isFinishing());
    }
}
