/*
 * Filters input for colon-separated hex pairs such as a hardware address. Each insertion is
 * applied to a copy of the current text and kept only if the whole result is still a valid prefix
 * of six pairs. The public patterns let callers check the finished value: allowedPattern requires
 * all six pairs, and blockedPattern matches the all-zero and all-F values.
 */
package net.veltalio.watch.lib.util;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Rejects edits whose resulting text does not match validPattern and upper-cases accepted
 * text that starts with a lower case character.
 */
public class UpperCaseInputFilter implements InputFilter {
    public static final Pattern allowedPattern = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");

    public static final Pattern blockedPattern = Pattern.compile("(00:){5}00|([Ff]{2}:){5}[Ff]{2}");

    /**
     * Accepts partial input: "A1:B" and the empty string match, while "A1B" or a seventh pair do
     * not.
     */
    private static final Pattern validPattern = Pattern.compile("([0-9A-Fa-f]{2}:){0,5}[0-9A-Fa-f]{0,2}");

    private static CharSequence toUpperSegment(CharSequence source, int start, int end) {
        if (start < end) {
            // Only the first character is checked: "ab" becomes "AB", but "Ab" is returned
            // unchanged.
            if (Character.isLowerCase(source.charAt(start))) {
                char[] s = new char[end - start];
                TextUtils.getChars(source, start, end, s, 0);
                String withoutSpans = new String(s).toUpperCase();
                if (source instanceof Spanned) {
                    SpannableString upperCase = new SpannableString(withoutSpans);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, upperCase, 0);
                    return upperCase;
                } else {
                    return withoutSpans;
                }
            } else {
                return source.subSequence(start, end);
            }
        }
        return "";
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source means a deletion. Returning "" lets the deletion proceed without the
        // pattern check.
        if (end > start) {
            String destTxt = dest.toString();
            String resultingTxt = destTxt.substring(0, dstart) +
                    source.subSequence(start, end) +
                    destTxt.substring(dend);
            if (!validPattern.matcher(resultingTxt).matches()) {
                return "";
            } else {
                return UpperCaseInputFilter.toUpperSegment(source, start, end);
            }
        } else {
            return "";
        }
    }
}
