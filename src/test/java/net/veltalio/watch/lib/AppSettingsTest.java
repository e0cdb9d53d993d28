package net.veltalio.watch.lib;

import net.veltalio.watch.lib.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void valuesSetUnderOneNameReadUnderTheOthers() {
        AppSettings settings = AppSettings.getInstance();
        assertNull(settings.getBoundWatch());

        settings.setWatchMac("C0:11:22:33:44:55");
        assertEquals("C0:11:22:33:44:55", settings.getDeviceAddress());
        assertEquals("C0:11:22:33:44:55", settings.getBoundAddress());
        assertEquals("C0:11:22:33:44:55", settings.getBtMac());
        assertEquals("C0:11:22:33:44:55", settings.getBoundWatch());

        settings.setTarget(12000);
        assertEquals(12000, settings.getStepTarget());
        assertEquals(12000, settings.getGoal());
        assertEquals(12000, settings.getTargetSteps());

        settings.setPcbaSn("SN0001");
        assertEquals("SN0001", settings.getDeviceId());
        assertEquals("SN0001", AppSettings.getSettings().getSn());
    }
}
