/*
 * A WearRecord that also keeps an ExtendedTriple time and derives a total minute count from its
 * fourth and fifth values.
 */
package net.veltalio.watch.model;

public class WearSample extends WearRecord {

    private static final String TAG = "ad";

    private static final boolean DEBUG = net.veltalio.watch.lib.util.Logger.enabled;

    private final ExtendedTriple time;

    public WearSample(final String deviceId, final String deviceType,
                        final int temp, final int tempThreshold,
                        final int activeStatus, final int wearStatus,
                        final long timeMillis, final ExtendedTriple time) {
        super(deviceId, deviceType, temp, tempThreshold,
                activeStatus, wearStatus, timeMillis);

        this.time = time;
    }

    public int getTotalMinutes() {
        // Treats the fourth value as hours and the fifth as minutes, so 7 and 45 give 465; a null
        // time throws NullPointerException here.
        return time.getFourth() * 60 + time.getFifth();
    }
}
