/*
 * Tests the app's own update path against a local cloud stub: the startup check in MainActivity,
 * the confirm dialog, the download, the MD5 check and the hand-off to the package installer. The
 * later tests call the download service directly. They use a partial temp file on disk, or a
 * hand-written HTTP server on a loopback socket, to cover resuming, a dropped connection and a
 * body without Content-Length. setUp resets the update singletons and binds FileDownloadService
 * before each test. tearDown stops the stub and drops the app's singletons.
 */
package net.veltalio.watch.ota;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.download.DownloadBaseStub;
import net.veltalio.watch.lib.download.DownloadServiceConnector;
import net.veltalio.watch.lib.download.DownloadTask;
import net.veltalio.watch.lib.util.HashUtils;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.provider.Fixture;
import net.veltalio.watch.stub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 300 KB (307,200 bytes); the resume tests cut it at 100 KB, a third of the file.
     */
    private final byte[] apk = new byte[300 * 1024];
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Updates.setUp();
        cloud = CloudServer.start();
        // A fixed seed gives the same bytes every run, and downloadToTheEnd hashes these same
        // bytes as the expected hash.
        new Random(7).nextBytes(apk);
    }

    @After
    public void tearDown() {
        cloud.stop();
        Fixture.forgetAppState();
    }

    private Dialog updateDialog() throws Exception {
        // setup() runs the full lifecycle; the startup check then shows the dialog by itself, so
        // the helper only waits.
        Robolectric.buildActivity(MainActivity.class).setup();
        Fixture.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent installer() {
        Intent intent;
        // Drains the recorded started activities and returns the first ACTION_VIEW. Intents it
        // passes over are consumed, so a later call will not see them.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()))
                return intent;
        }
        return null;
    }

    @Test
    public void theStartFindsANewerAppWhoseDownloadOpensTheInstaller() throws Exception {
        cloud.putApp(app.getPackageName(), "1.1", 2, "notes", apk);

        updateDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(app.getString(R.string.update_begin), ShadowToast.getTextOfLatestToast());
        Intent[] started = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, since it cannot assign a
        // local.
        Fixture.await(() -> (started[0] = installer()) != null);

        // The file is named after the version string, so version 1.1 lands in apk/1.1.apk.
        File file = new File(app.getExternalFilesDir("apk"), "1.1.apk");
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file), started[0].getData());
        assertEquals("content", started[0].getData().getScheme());
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(UpdateManager.Status.DOWNLOADED, UpdateManager.getInstance().getStatus());
    }

    @Test
    public void theDrawersUpgradeSaysSoWhenNothingIsNewer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The startup check must reach CHECKED before the toasts are cleared, or its own toast
        // could end the wait below.
        Fixture.await(() -> UpdateManager.getInstance().getStatus() == UpdateManager.Status.CHECKED);
        ShadowToast.reset();

        activity.findViewById(R.id.upgrade_menu).performClick();
        Fixture.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.no_app_and_router_update), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsRefused() throws Exception {
        // The last path segment of the listed URL is the served file name. Overwriting it with a
        // copy whose byte 1000 has one bit flipped makes the download differ from the listed app
        // by that one bit.
        String url = cloud.putApp(app.getPackageName(), "1.1", 2, "notes", apk).getString("url");
        byte[] tampered = apk.clone();
        tampered[1000] ^= 1;
        cloud.putFile(url.substring(url.lastIndexOf('/') + 1), tampered);

        updateDialog().findViewById(R.id.btnOk).performClick();
        // A refused download drops the status back to UNCHECKED, which ends the wait.
        Fixture.await(() -> UpdateManager.getInstance().getStatus() == UpdateManager.Status.UNCHECKED);

        assertNull(installer());
        File dir = app.getExternalFilesDir("apk");
        // Neither the final file nor its .temp partner may remain, and notification 1 carries the
        // error text.
        assertFalse(new File(dir, "1.1.apk").exists());
        assertFalse(new File(dir, "1.1.apk.temp").exists());
        assertEquals(app.getString(R.string.notice_download_error),
                shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1))
                        .getContentText());
    }

    @Test
    public void aPartlyDownloadedFileIsResumedFromWhereItStopped() throws Exception {
        String url = cloud.putFile("app.apk", apk);
        File file = new File(app.getExternalFilesDir("apk"), "app.apk");
        File temp = new File(file.getPath() + ".temp");
        // A 102,400-byte temp file stands for an earlier cut-off download. The service must fetch
        // the rest and leave only the complete final file.
        Files.write(temp.toPath(), Arrays.copyOf(apk, 100 * 1024));
        assertEquals(4, downloadToTheEnd(file, url));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertFalse(temp.exists());
    }

    @Test
    public void aDownloadWhoseConnectionDropsEarlyResumesAndFinishes() throws Exception {
        // Port 0 takes any free port, bound to loopback only.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            for (int i = 0; ; i++) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    int from = 0;
                    // Reads header lines up to the blank one. A header such as "Range:
                    // bytes=102400-" yields 102400 after dropping the 13-character prefix and the
                    // trailing dash. The reply then claims 204,800 bytes.
                    for (String line; !(line = in.readLine()).isEmpty(); )
                        if (line.startsWith("Range: bytes="))
                            from = Integer.parseInt(line.substring(13, line.length() - 1));
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 " + (from == 0 ? "200 OK" : "206 Partial Content") + "\r\nContent-Length: "
                            + (apk.length - from) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    // The first connection closes after 100 KB, short of its Content-Length.
                    out.write(apk, from, i == 0 ? 100 * 1024 : apk.length - from);
                } catch (IOException e) {
                    // Closing the server socket after the download makes accept throw, which ends
                    // the loop and the thread.
                    return;
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        File file = new File(app.getExternalFilesDir("apk"), "app.apk");

        // This server never reads the request path; the path only gives the URL a file name.
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/files/app.apk";
        // Status 4 means the service came back with a second connection carrying a Range header
        // after the first ended early.
        assertEquals(4, downloadToTheEnd(file, url));
        server.close();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDownloadAnsweredWithoutAContentLengthIsReadToTheEnd() throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                while (!in.readLine().isEmpty()) ;
                OutputStream out = socket.getOutputStream();
                // No Content-Length: the body ends when the connection closes.
                out.write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // All 307,200 bytes are written, then try-with-resources closes the socket, which
                // is the only end-of-body marker the client gets.
                out.write(apk);
            } catch (IOException ignored) {
            }
        });
        serving.setDaemon(true);
        serving.start();
        File file = new File(app.getExternalFilesDir("apk"), "app.apk");

        assertEquals(4, downloadToTheEnd(file, "http://127.0.0.1:" + server.getLocalPort() + "/files/app.apk"));
        server.close();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** Downloads the APK through the download service and returns its final status (4 done, 5 failed). */
    private int downloadToTheEnd(File file, String url) throws Exception {
        // An atomic holder, since the callback may run on a thread other than the waiting one.
        final AtomicInteger status = new AtomicInteger();
        DownloadServiceConnector connector = DownloadServiceConnector.getInstance();
        // Runs pending main-looper work, such as delivering the bound service connection, before
        // the download is requested.
        shadowOf(Looper.getMainLooper()).idle();

        // download must accept the task, and the expected hash is that of the whole apk array.
        // Codes below 4 are progress reports and are ignored, so only a final code ends the wait.
        assertTrue(connector.download(new DownloadTask(file, url, HashUtils.hashHex(apk)), new DownloadBaseStub() {
            @Override
            public void onProgress(int code, long current, long total) {
                if (code >= 4)
                    status.set(code);
            }
        }));
        Fixture.await(() -> status.get() != 0);
        return status.get();
    }
}
