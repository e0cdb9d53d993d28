package net.veltalio.watch.ota;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import net.veltalio.watch.lib.download.DownloadServiceConnector;
import net.veltalio.watch.lib.service.FileDownloadService;
import net.veltalio.watch.provider.Fixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup for the update jobs: fresh app singletons and bus for this test's application, and the
 * bound FileDownloadService, whose binder Robolectric hands to bindService callers.
 */
final class Updates {

    private Updates() {
    }

    static void setUp() throws Exception {
        Fixture.forgetAppState();
        for (Class<?> type : new Class<?>[]{UpdateManager.class, OtaUpdateManager.class, DownloadServiceConnector.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }
}
