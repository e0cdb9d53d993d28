/*
 * Formats time, ratio, distance and calorie figures through one shared DecimalFormat with pattern
 * 0.## and a dot separator, giving at most two fraction digits whatever the device locale.
 */
package net.veltalio.watch.lib.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormatUtils {
    private static Locale rootLocale = new Locale("", "");

    private static DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(rootLocale);

    private static DecimalFormat decimalFormat;
    static {
        formatSymbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.##", formatSymbols);
    }

    /**
     * 90 seconds gives 1.5 and 125 seconds gives 2.08.
     */
    public static String formatMinutesFromSeconds(float seconds) {
        if(seconds == 0) {
            return "0";
        }
        return decimalFormat.format(seconds/60);
    }

    /**
     * A zero divisor gives infinity or NaN rather than an exception, and that value is formatted.
     */
    public static String formatRatio(float f1, float f2) {
        return decimalFormat.format(f1/f2);
    }

    /**
     * A non-positive stride falls back to 1.7; 10000 steps at 1.7 give 10000 × 0.45 × 1.7 / 1000 =
     * 7.65.
     */
    public static String formatDistanceKm(int steps, float stride) {
        if(stride <= 0) {
            stride = 1.7f;
        }
        if(steps == 0 || stride == 0) {
            return "0";
        }

        float distanceKm = steps * 0.45f * stride / 1000;
        return decimalFormat.format(distanceKm);
    }

    private static float calcStrideFactor(float height, float weight) {
        if (!Locale.getDefault().getLanguage().equals("")) {
            weight *= 0.9072f;
        }

        float stride = 0.45f * height;
        float steps_per_km = (int) Math.floor(1604/stride);

        float base_speed = 0.57f * weight;
        float factor = 2.2f * base_speed / steps_per_km;

        return factor;
    }

    /**
     * speed is passed as calcStrideFactor's weight, and height is the stored setting over 100. At
     * the defaults 60 and 1.7, with the 0.9072 scaling applied, 1000 steps give about 32.57.
     */
    public static String formatCaloriesBurned(int steps, float speed) {
        if(speed <= 0) {
            speed = 60;
        }

        float height = AppSettings.getInstance().getHeight() / 100f;
        if(height <= 0) {
            height = 1.7f;
        }

        float factor = calcStrideFactor(height, speed);
        float cal = steps * factor;

        return decimalFormat.format(cal);
    }
}
