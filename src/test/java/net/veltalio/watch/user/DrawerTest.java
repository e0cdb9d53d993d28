package net.veltalio.watch.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.stub.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static <T extends Activity> T open(Activity home, int menu, Class<T> type) {
        home.findViewById(menu).performClick();
        Intent next = Waits.started(home);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aboutShowsTheBoundWatchAndHelpOpensTheHelpPage() throws Exception {
        AppSettings.getInstance().setWatchMac("C4:7F:51:00:22:01");
        AppSettings.getInstance().setWatchSn("WA212345678909");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Activity about = open(home, R.id.about_menu, AboutActivity.class);
        View page = about.findViewById(R.id.fragment_container);
        assertTrue(shows(page, "C4:7F:51:00:22:01"));
        assertTrue(shows(page, "WA212345678909"));

        CloudServer cloud = CloudServer.start();
        Activity help = open(home, R.id.help_menu, HelpActivity.class);
        assertTrue(((ViewGroup) help.findViewById(R.id.fragment_container)).getChildAt(0) instanceof WebView);
        assertEquals(cloud.url() + "/help", shadowOf((WebView) ((ViewGroup) help.findViewById(R.id.fragment_container)).getChildAt(0)).getLastLoadedUrl());
        cloud.stop();
    }
}
