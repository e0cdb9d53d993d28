package net.veltalio.watch.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.veltalio.watch.lib.util.ByteUtils;

/**
 * Alarm input for the test screen: hour, minute and index fields, seven weekday boxes for mask
 * bits 1..7 and an on switch.
 */
public class AlarmClockView extends LinearLayout {

    private EditText hourEdit;
    private EditText minuteEdit;
    private EditText indexEdit;
    private CheckBox[] weekBoxes = new CheckBox[8];
    private CheckBox onBox;

    public AlarmClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout timeRow = new LinearLayout(context);
        hourEdit = addNumberField(timeRow, "hour");
        minuteEdit = addNumberField(timeRow, "minute");
        indexEdit = addNumberField(timeRow, "index");
        onBox = new CheckBox(context);
        onBox.setText("on");
        onBox.setChecked(true);
        timeRow.addView(onBox);
        addView(timeRow);

        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 1; i < 8; i++) {
            weekBoxes[i] = new CheckBox(context);
            weekBoxes[i].setText(String.valueOf(i));
            weekRow.addView(weekBoxes[i]);
        }
        addView(weekRow);
    }

    private EditText addNumberField(LinearLayout row, String hint) {
        EditText edit = new EditText(getContext());
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        row.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return edit;
    }

    private int readNumber(EditText edit, int max) {
        String text = edit.getText().toString();
        if (!ByteUtils.isNumeric(text) || text.length() > 3) {
            return -1;
        }
        int value = Integer.parseInt(text);
        return value > max ? -1 : value;
    }

    /**
     * Returns {hour, minute, week mask, repeat 1/0, index, 0x81 on / 0x80 off}, or null when a
     * field is empty or out of range.
     */
    public int[] getAlarmClockInfo() {
        int hour = readNumber(hourEdit, 23);
        int minute = readNumber(minuteEdit, 59);
        int index = readNumber(indexEdit, 255);
        if (hour < 0 || minute < 0 || index < 0) {
            return null;
        }
        int week = 0;
        for (int i = 1; i < 8; i++) {
            if (weekBoxes[i].isChecked()) {
                week |= 1 << i;
            }
        }
        return new int[]{hour, minute, week, week != 0 ? 1 : 0, index, onBox.isChecked() ? 0x81 : 0x80};
    }
}
