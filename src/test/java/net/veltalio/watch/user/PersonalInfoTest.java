/*
 * Drives PersonalInfoActivity through its dialogs under Robolectric and checks the settings, the
 * screens it starts and what reaches the local CloudServer. setUp signs in account 1001 with an
 * empty profile, except for a fixed birthday and a cleared avatar-changed flag, so each test
 * starts the same way. open builds the activity and waits for avatar.png, which appears in the
 * files directory once setup is done. click, pick, choose and scroll work the row dialogs, idling
 * the main looper so their callbacks have run. The last child of the title bar moves forward and
 * the first child leaves the screen, as the tests use them.
 */
package net.veltalio.watch.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;

import net.veltalio.watch.R;
import net.veltalio.watch.bindwatch.WatchInitActivity;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.HomeScreenTest;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.stub.MediaStoreProvider;
import net.veltalio.watch.widget.NumberSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PersonalInfoTest {
    private CloudServer cloud;
    private final AppSettings settings = AppSettings.getInstance();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        AccountManager.getInstance().logout();
        AccountManager.getInstance().loginFacebook(new AccessToken("fb-token", "1001")).toBlocking().single();
        settings.setNickname(null);
        settings.setSex(0);
        settings.setHeight(0);
        settings.setWeight(0);
        // Only the birthday is preset, so the first test's upload has a born_time without the
        // birthday dialog being used.
        settings.setBirthday(631152000000L);
        settings.setAvatarChanged(false);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Returns only after avatar.png exists, so later steps see the activity after that write.
     */
    private Activity open() throws Exception {
        final File avatar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.png");
        Activity activity = Robolectric.buildActivity(PersonalInfoActivity.class, new Intent()).setup().get();
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                return avatar.exists();
            }
        });
        return activity;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the row's number dialog, sets its picker directly and confirms.
     */
    private void pick(Activity activity, int line, int value) {
        click(activity, line);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberSelector) dialog.findViewById(R.id.picker)).setValue(value);
        dialog.findViewById(R.id.confirmBtn).performClick();
    }

    /**
     * Moves the picker one pixel at a time toward the wanted value: down when the value is too
     * high, up when too low. It stops at the value or after 10000 steps.
     */
    private void scroll(Dialog dialog, int id, int value) {
        NumberSelector picker = (NumberSelector) dialog.findViewById(id);
        for (int i = 0; i < 10000 && picker.getValue() != value; i++) {
            picker.scrollBy(0, picker.getValue() > value ? 1 : -1);
        }
    }

    /**
     * Opens the row's list dialog and clicks the item at the given position, then idles so the
     * choice is applied.
     */
    private void choose(Activity activity, int line, int position) {
        click(activity, line);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup titleBar(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.titleBarFrame);
    }

    @Test
    public void firstSetupTakesTheProfileUploadsItAndGoesOnToTheWatch() throws Exception {
        Activity activity = open();
        ViewGroup bar = titleBar(activity);
        // Moving on with nickname, height and weight still empty shows the "fill in" toast instead
        // of leaving.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertEquals(activity.getString(R.string.str_person_info_write), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.personal_setting_nick_line);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.name)).setText("Ann");
        input.findViewById(R.id.okBtn).performClick();
        choose(activity, R.id.personal_setting_sex_line, 1);
        pick(activity, R.id.personal_setting_height_line, 165);
        // Picking 60 on the weight line is stored as 120, so the setting holds twice the picker
        // value.
        pick(activity, R.id.personal_setting_weight_line, 60);
        assertEquals("Ann", settings.getNickname());
        assertEquals(120, settings.getWeight());

        // With every field set, the same button starts WatchInitActivity and finishes this screen.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertEquals(WatchInitActivity.class.getName(), Fixture.nextScreen(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                // The upload runs in the background under the key built from the signed-in
                // account, so the test waits for it.
                return cloud.profile("com.facebook.account_1001") != null;
            }
        });
        assertEquals("Ann", cloud.profile("com.facebook.account_1001").getString("nickname"));
        // List position 1 on the sex line reaches the server as sex 2.
        assertEquals(2, cloud.profile("com.facebook.account_1001").getInt("sex"));
        assertEquals(165, cloud.profile("com.facebook.account_1001").getInt("height"));
        assertEquals(120, cloud.profile("com.facebook.account_1001").getInt("weight"));
        assertEquals(631152000000L, cloud.profile("com.facebook.account_1001").getLong("born_time"));
    }

    @Test
    public void albumPictureIsClippedIntoTheAvatarAndUploadedOnLeaving() throws Exception {
        // Height and weight are filled in here, unlike setUp's zeros.
        settings.setHeight(170);
        settings.setWeight(140);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is registered with a media provider, so the album result is a content Uri
        // that resolves to this file.
        Uri photo = MediaStoreProvider.install().add(picture);
        File avatar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.png");

        Activity activity = open();
        // Item 1 of the avatar dialog starts an ACTION_PICK for the album.
        choose(activity, R.id.personal_setting_circle_image, 1);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(photo));
        ShadowActivity.IntentForResult clip = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), clip.intent.getComponent().getClassName());
        // The clipper gets the file path behind the picked Uri, not the Uri itself.
        assertEquals(picture.getPath(), clip.intent.getStringExtra("image_path"));

        Activity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip.intent).setup().get();
        // The button is reached by position: the content view's first child, its second child,
        // then that view's second child.
        ViewGroup screen = (ViewGroup) ((ViewGroup) clipper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        assertTrue(avatar.exists());
        // Only the clipper's OK result, fed back to the activity, sets the avatar-changed flag.
        shadowOf(activity).receiveResult(clip.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isAvatarChanged());

        // Leaving through the first title-bar child starts the upload, and the flag is cleared
        // once it is done, which the test waits for.
        titleBar(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                return !settings.isAvatarChanged();
            }
        });
        // The server now holds non-empty avatar data under the account's avatar key.
        assertTrue(cloud.basic("com.facebook.account_1001_user_avatar").length() > 0);
    }

    @Test
    public void albumPictureFromAPhotosAppWithoutAFilePathIsCopiedForTheClipper() throws Exception {
        settings.setHeight(170);
        settings.setWeight(140);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This Uri comes from a provider without a file path, so the activity must copy the
        // picture itself.
        Uri photo = HomeScreenTest.PhotosProvider.serve(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));

        Activity activity = open();
        choose(activity, R.id.personal_setting_circle_image, 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult clip = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), clip.intent.getComponent().getClassName());
        File copy = new File(activity.getFilesDir(), "tempAvatar.png");
        // The copy in the files directory, tempAvatar.png, is what the clipper is given.
        assertEquals(copy.getPath(), clip.intent.getStringExtra("image_path"));
        assertTrue(copy.exists());
    }

    @Test
    public void logoutSignsOutAndStartsSignInAsANewTask() throws Exception {
        settings.setHeight(170);
        settings.setWeight(140);
        Activity activity = open();
        click(activity, R.id.loginText);
        // Logging out needs the confirmation dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();

        assertNull(AccountManager.getInstance().getAccount());
        Intent next = Fixture.started(activity);
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals on the whole flags value means only these two flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // Logging out deletes the avatar file and clears the nickname, so the next user must enter
        // a profile again.
        assertFalse(new File(activity.getFilesDir(), "avatar.png").exists());
        assertNull(settings.getNickname());
        assertTrue(settings.needsPersonalInfo());
    }

    @Test
    public void birthdayScrolledToAMonthOrYearWithoutItsDayKeepsTheLastDayOfThatMonth() throws Exception {
        // Day 31 is chosen because February has no 31st, in either the leap year or the year
        // before it.
        Calendar born = Calendar.getInstance();
        born.set(2020, Calendar.JANUARY, 31, 12, 0);
        settings.setBirthday(born.getTimeInMillis());
        Activity activity = open();

        click(activity, R.id.personal_setting_birthday_line);
        scroll(ShadowDialog.getLatestDialog(), R.id.monthPicker, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        // Moving day 31 to month 2 of a leap year keeps the last day of February, the 29th.
        assertEquals("2020-02-29", new SimpleDateFormat("yyyy-MM-dd").format(settings.getBirthday()));

        click(activity, R.id.personal_setting_birthday_line);
        scroll(ShadowDialog.getLatestDialog(), R.id.yearPicker, 2019);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        // Moving on to a non-leap year gives the 28th, so the day follows the month's real length
        // each time.
        assertEquals("2019-02-28", new SimpleDateFormat("yyyy-MM-dd").format(settings.getBirthday()));
    }
}
