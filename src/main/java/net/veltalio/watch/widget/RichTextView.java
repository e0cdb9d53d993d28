/*
 * A TextView that colours and sizes parts of its text with spans. It styles either each character,
 * by whether it is a digit or a dot, or each space-separated word, by alternating position. The
 * four style values default from XML attributes, applyDigitStyle can replace them, and
 * setRichTexts reuses the stored values for alternating styling.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.veltalio.watch.R;

public class RichTextView extends TextView {

    private float digitSize;
    private float textSize;
    private int digitColor;
    private int textColor;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context mContext, AttributeSet attrs) {
        TypedArray attributes = mContext.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        // Missing attributes give a size of 0 and opaque white.
        digitSize = attributes.getDimension(R.styleable.RichTextView_digitSize, 0);
        textSize = attributes.getDimension(R.styleable.RichTextView_textSize, 0);
        digitColor = attributes.getColor(R.styleable.RichTextView_digitColor, 0xFFFFFFFF);
        textColor = attributes.getColor(R.styleable.RichTextView_textColor, 0xFFFFFFFF);
        attributes.recycle();

    }

    /**
     * True when the one character is an ASCII digit 0-9 or a dot.
     */
    private boolean isNumeric(char digit) {
        Pattern pattern = Pattern.compile("\\d|\\.");
        Matcher isNum = pattern.matcher(String.valueOf(digit));
        if (isNum.find()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the four values, then gives each character its own colour span and pixel size span.
     * For "3.5 km", the characters 3, . and 5 take the digit values, while the space, k and m take
     * the text values.
     */
    public void applyDigitStyle(CharSequence text, float digitSize, float textSize, int digitColor, int textColor) {
        this.digitSize = digitSize;
        this.textSize = textSize;
        this.digitColor = digitColor;
        this.textColor = textColor;
        setText(text);
        String oldText = text.toString();
        SpannableStringBuilder richText = new SpannableStringBuilder(oldText);
        char[] oldChars = oldText.toCharArray();
        for (int index = 0; index < oldChars.length; index++) {
            if (!isNumeric(oldChars[index])) {
                richText.setSpan(new ForegroundColorSpan(this.textColor), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Adding 0.5 before the int cast rounds a positive size to the nearest pixel, e.g.
                // 23.6 becomes 24.
                richText.setSpan(new AbsoluteSizeSpan((int) (this.textSize + 0.5f)), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                richText.setSpan(new ForegroundColorSpan(this.digitColor), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                richText.setSpan(new AbsoluteSizeSpan((int) (this.digitSize + 0.5f)), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(richText);
        invalidate();
    }

    /**
     * Splits on single spaces and gives words 0, 2, 4 and so on the digit values and the rest the
     * text values; only the arguments are used and the fields stay unchanged. startIndex skips
     * each word plus its space, so "12 km 5 min" styles 0-2 and 6-7 as digits and 3-5 and 8-11 as
     * text. Two spaces in a row make an empty word, which still counts in the alternation.
     */
    public void applyAlternatingStyle(CharSequence text, int digitColor, float digitSize, int textColor, float textSize) {
        setText(text);
        String oldText = text.toString();
        SpannableStringBuilder richText = new SpannableStringBuilder(oldText);
        String[] textArray = oldText.split(" ");
        int startIndex = 0;
        for (int index = 0; index < textArray.length; index++) {
            if (index % 2 == 0) {
                int endIndex = startIndex + textArray[index].length();
                richText.setSpan(new ForegroundColorSpan(digitColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                richText.setSpan(new AbsoluteSizeSpan((int) (digitSize + 0.5f)), startIndex, startIndex + textArray[index].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                richText.setSpan(new ForegroundColorSpan(textColor), startIndex, startIndex + textArray[index].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                richText.setSpan(new AbsoluteSizeSpan((int) (textSize + 0.5f)), startIndex, startIndex + textArray[index].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            startIndex += textArray[index].length() + 1;
        }
        setText(richText);
        invalidate();
    }

    /**
     * Alternating styling with the values from XML or from the last applyDigitStyle call.
     */
    public void setRichTexts(CharSequence text) {
        applyAlternatingStyle(text, this.digitColor, this.digitSize, this.textColor, this.textSize);
    }
}
