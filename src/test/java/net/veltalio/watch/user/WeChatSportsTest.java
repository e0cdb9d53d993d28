/*
 * Drives WeChatSportsActivity against a local CloudServer: it fetches QR content for the bound
 * watch, draws it, saves the picture to the media store and opens the WeChat package. setUp sets
 * the watch serial and device address the fetch is built from, and grants the storage permission
 * the save needs. The save button becomes enabled when a load attempt ends, so awaitEnabled is the
 * point where each test checks the result. decode reads the drawn QR code back with ZXing, so the
 * test checks the code's text, not just that an image was set.
 */
package net.veltalio.watch.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import net.veltalio.watch.R;
import net.veltalio.watch.account.AppInfoManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.mywatch.WeChatSportsActivity;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.CloudServer;
import net.veltalio.watch.stub.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatSportsTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        AppSettings.getInstance().setPcbaSn("R22A0000001");
        AppSettings.getInstance().setDeviceAddress("C4:7F:51:00:22:01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Copies the ImageView's pixels into an RGB luminance source and decodes them with ZXing's
     * MultiFormatReader, which throws if no code is found.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * The button is disabled while a load or save is running, so waiting for it to be enabled
     * waits for that work to end.
     */
    private static void awaitEnabled(final Button button) throws Exception {
        Fixture.await(new Callable<Boolean>() {
            public Boolean call() {
                return button.isEnabled();
            }
        });
    }

    @Test
    public void qrCodeFromTheCloudIsDrawnSavedAndWeChatOpened() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // Registering a package under WeChat's name, then reloading the app list, lets the
        // open-WeChat button find an app to launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        AppInfoManager.getInstance().loadAppInfoList();

        Activity activity = Robolectric.buildActivity(WeChatSportsActivity.class, new Intent()).setup().get();
        Button save = (Button) activity.findViewById(R.id.saveQrcode);
        awaitEnabled(save);
        // The same query the activity made, with the device address without its colons, gives the
        // content the drawn code must hold.
        String content = UserManager.getInstance().queryResult("R22A0000001", "C47F51002201").toBlocking().single();
        assertTrue(content.startsWith(cloud.url()));
        assertEquals(content, decode((ImageView) activity.findViewById(R.id.qrcode)));
        // The second tip is shown once a code has been loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tips2).getVisibility());

        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving adds exactly one non-empty image to the media store.
        assertEquals(1, media.images.size());
        assertTrue(media.images.get(0).length() > 0);
        activity.findViewById(R.id.openWechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.tencent.mm", Fixture.started(activity).getComponent().getPackageName());
    }

    @Test
    public void failuresLeaveTheButtonToReloadOrSaveAgain() throws Exception {
        cloud.stop();
        // The server is stopped and the media store reports full, so both loading and saving fail.
        MediaStoreProvider.install().full = true;
        Activity activity = Robolectric.buildActivity(WeChatSportsActivity.class, new Intent()).setup().get();
        Button save = (Button) activity.findViewById(R.id.saveQrcode);
        awaitEnabled(save);
        assertEquals(activity.getString(R.string.wechat_sports_get_qrcode_error), ShadowToast.getTextOfLatestToast());
        // After a failed load, the save button reads as a reload button instead.
        assertEquals(activity.getString(R.string.wechat_sports_update_qrcode), save.getText().toString());

        cloud = CloudServer.start();
        // With a server running again, the same button reloads, and its text goes back to save
        // once the code has arrived.
        save.performClick();
        awaitEnabled(save);
        assertEquals(activity.getString(R.string.wechat_sports_save_qrcode), save.getText().toString());

        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wechat_sports_save_qrcode_error), ShadowToast.getTextOfLatestToast());
        // A failed save shows its own error toast and leaves the button enabled to try again.
        assertTrue(save.isEnabled());
    }
}
