/*
 * Lists the build stages in ascending order, each with a value string and a numeric order.
 */
package net.veltalio.watch.lib.build;

public enum BuildStage{
    ALPHA("alpha", 0),
    BETA("beta", 1),
    RELEASE("release", 2);

    public final String value;
    public final int order;

    BuildStage(String value, int order){
        this.value = value;
        this.order = order;
    }

    /**
     * Matches the value ignoring case; null or an unknown value gives ALPHA.
     */
    public static BuildStage fromValue(String type) {
        for (BuildStage master : BuildStage.values()) {
            if (master.value.equalsIgnoreCase(type)) {
                return master;
            }
        }
        return ALPHA;
    }
}
