/*
 * Checks which screen WelcomeActivity starts after launch: the sign-in screen on the first launch,
 * and the main screen on a later launch within the same test.
 */
package net.veltalio.watch.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.veltalio.watch.user.AccountLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds WelcomeActivity from the package's launcher intent and idles the main looper two
     * seconds so its delayed hand-over runs. Returns the class name of the activity it started.
     */
    private String nextScreen() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensSignInAndALaterLaunchTheMainScreen() {
        // Both calls run in one test and share the application's state, so the second launch sees
        // what the first left.
        assertEquals(AccountLoginActivity.class.getName(), nextScreen());
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
