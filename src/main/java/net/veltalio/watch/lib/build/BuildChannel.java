/*
 * Lists the build channels, each with a display label, a value string and a numeric order;
 * fromLabel maps a label back to its channel.
 */
package net.veltalio.watch.lib.build;

public enum BuildChannel{
    ALPHA("Alpha", "alpha", 0),
    BETA("Beta", "beta", 1),
    REL("Rel", "release", 2),
    GGPLAY("GGPlay","googleplay", 3);

    public final String label;
    public final String value;
    public final int order;

    BuildChannel(String mLabel, String mValue, int mOrder){
        this.label = mLabel;
        this.value = mValue;
        this.order = mOrder;
    }

    /**
     * Matching ignores case, so "beta" gives BETA; null or any unknown label falls back to ALPHA.
     */
    public static BuildChannel fromLabel(String type) {
        for (BuildChannel master : BuildChannel.values()) {
            if (master.label.equalsIgnoreCase(type)) {
                return master;
            }
        }
        return ALPHA;
    }
}
