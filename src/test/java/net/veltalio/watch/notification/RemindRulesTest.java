/*
 * Checks the do-not-disturb window and the reminder gates in DndHelper by storing settings as the
 * app does, then moving the default time zone so the local clock reads a chosen time. setClock
 * changes the JVM-wide default zone, so restoreZone puts back the zone captured when the test
 * instance was built; JUnit builds a fresh instance for each test.
 */
package net.veltalio.watch.notification;

import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.model.TimeOfDay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemindRulesTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the phone's local time read hour:minute (and one second) through the default zone. */
    static void setClock(int hour, int minute) {
        // Local time becomes UTC plus the offset. At 10:00 UTC (36,000,000 ms), asking for 23:30
        // gives wanted 84,601,000 and an offset of 48,601,000 ms. For 03:00 the offset is
        // negative: -25,199,000. The extra second keeps the reading inside the asked minute for
        // about a minute.
        long sinceUtcMidnight = System.currentTimeMillis() % 86400000L;
        long wanted = (hour * 60L + minute) * 60000L + 1000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted - sinceUtcMidnight), "Clock"));
    }

    /** As DndstModeFragment stores them: switch, start and end time. */
    static void setDnd(boolean on, int startHour, int endHour) {
        DndHelper.setDndstEnabled(on);
        DndHelper.setDndstStartTime(new TimeOfDay(startHour, 0));
        DndHelper.setDndstEndTime(new TimeOfDay(endHour, 0));
    }

    @Test
    public void dndWindowAcrossMidnight() {
        setDnd(true, 22, 7);
        assertEquals(22, DndHelper.getDndstStartTime().getHour());
        assertEquals(7, DndHelper.getDndstEndTime().getHour());
        assertTrue(DndHelper.isDndstEnabled());

        setClock(23, 30);
        assertTrue(DndHelper.isInDndstWindow());
        setClock(3, 0);
        assertTrue(DndHelper.isInDndstWindow());
        // The end minute itself counts as inside: 07:00 is in the window and 07:01 is not.
        setClock(7, 0);
        assertTrue(DndHelper.isInDndstWindow());
        setClock(7, 1);
        assertFalse(DndHelper.isInDndstWindow());
        setClock(21, 59);
        assertFalse(DndHelper.isInDndstWindow());

        // With the switch off, the window does not apply, even at a time inside it.
        setDnd(false, 22, 7);
        setClock(23, 30);
        assertFalse(DndHelper.isInDndstWindow());

        // A window that does not cross midnight is checked too.
        setDnd(true, 9, 17);
        setClock(12, 0);
        assertTrue(DndHelper.isInDndstWindow());
        setClock(23, 30);
        assertFalse(DndHelper.isInDndstWindow());
    }

    @Test
    public void remindFlagsAppKeysAndDndGateEachReminder() {
        AppSettings settings = AppSettings.getInstance();
        settings.setRemindFlags(DndHelper.bitAt(0) | DndHelper.bitAt(11));
        settings.setAppRemindEnabled("com.example.chat", true);
        settings.setAppRemindEnabled("com.example.news", false);
        setDnd(false, 22, 7);

        // The chat app passes and the news app does not. When bit 0 is dropped below, chat is
        // refused despite its key, so both the flag and the per-app key are needed.
        assertTrue(DndHelper.isRemindAllowedDefault("com.example.chat"));
        assertFalse(DndHelper.isRemindAllowedDefault("com.example.news"));
        assertTrue(DndHelper.isFlagElevenEnabled());
        assertFalse(DndHelper.isFlagTenEnabled());

        settings.setRemindFlags(DndHelper.bitAt(10));
        assertFalse(DndHelper.isRemindAllowedDefault("com.example.chat"));
        assertTrue(DndHelper.isFlagTenEnabled());

        // Inside an active window, flag ten reads false even though it is stored as set.
        setDnd(true, 22, 7);
        setClock(23, 30);
        assertFalse(DndHelper.isFlagTenEnabled());
    }
}
