/*
 * Bus event carrying one OtaInfo, whose other fields are empty unless available is true.
 */
package net.veltalio.watch.event;

import net.veltalio.watch.lib.base.BusEvent;
import net.veltalio.watch.ota.OtaInfo;

public class FirmwareCheckedEvent implements BusEvent {
    public final OtaInfo otaInfo;

    public FirmwareCheckedEvent(OtaInfo otaInfo) {
        this.otaInfo = otaInfo;
    }
}
