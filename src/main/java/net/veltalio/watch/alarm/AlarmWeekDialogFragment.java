/*
 * Shows seven week-day check boxes and converts between them and an integer bit mask. newInstance
 * stores the incoming mask, and onViewCreated finds the boxes and checks each one whose bit is
 * set. An OK click rebuilds the mask from the boxes, posts it as a RepeatEvent on the EventBus and
 * dismisses the dialog. Only bits 1 to 7 are read or written; bit 0 and array slot 0 are not used.
 */
package net.veltalio.watch.alarm;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import net.veltalio.watch.R;
import net.veltalio.watch.event.RepeatEvent;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

public class AlarmWeekDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "a";
    private static final boolean DEBUG = Logger.enabled;

    private CompoundButton[] weekBoxes;
    private Button cancelButton;
    private Button okButton;

    private int weekMask;

    public AlarmWeekDialogFragment() {
        // Eight slots so that array index i can match mask bit i for i from 1 to 7.
        this.weekBoxes = new CompoundButton[8];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The title feature has to be requested before the dialog window gets its content, so it
        // is done here, before the inflated view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialog_input_alarm_custome_time, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = (Button) view.findViewById(R.id.set_alarm_input_name_cancelBtn);
        okButton = (Button) view.findViewById(R.id.set_alarm_input_name_okBtn);

        // mask bit i belongs to weekBoxes[i]
        this.weekBoxes[7] = (CompoundButton) view.findViewById(R.id.set_alarm_week7);
        // Views are assigned in reverse, so week1 holds bit 6, week6 holds bit 1 and week7 holds
        // bit 7; with mask 124 (bits 2 to 6), boxes week1 through week5 start checked.
        this.weekBoxes[6] = (CompoundButton) view.findViewById(R.id.set_alarm_week1);
        this.weekBoxes[5] = (CompoundButton) view.findViewById(R.id.set_alarm_week2);
        this.weekBoxes[4] = (CompoundButton) view.findViewById(R.id.set_alarm_week3);
        this.weekBoxes[3] = (CompoundButton) view.findViewById(R.id.set_alarm_week4);
        this.weekBoxes[2] = (CompoundButton) view.findViewById(R.id.set_alarm_week5);
        this.weekBoxes[1] = (CompoundButton) view.findViewById(R.id.set_alarm_week6);
        for (int i = 1; i < 8; i++) {
            this.weekBoxes[i].setChecked(isWeekChecked(i));
        }

        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
    }

    public static AlarmWeekDialogFragment newInstance(int weekMask) {
        AlarmWeekDialogFragment fm = new AlarmWeekDialogFragment();
        fm.weekMask = weekMask;
        return fm;
    }

    private boolean isWeekChecked(int index) {
        // Tests a single bit: index 3 with mask 8 gives true, and index 3 with mask 4 gives false.
        return (weekMask & (1 << index)) != 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_alarm_input_name_cancelBtn:
                // Cancel posts nothing and falls through to dismiss, so subscribers keep whatever
                // mask they had.
                break;
            case R.id.set_alarm_input_name_okBtn:
                // Rebuilt from zero so a box the user cleared drops its bit; each checked box ORs
                // in 1 << i.
                weekMask = 0;
                for (int i = 1; i < 8; i++) {
                    if (weekBoxes[i].isChecked()) {
                        weekMask = this.weekBoxes[i].isChecked() ? weekMask | (1 << i) : weekMask & ~(1 << i);
                    }
                }
                EventBus.post(new RepeatEvent(weekMask));
                break;
            default:
                // Clicks from any other view return early and leave the dialog open.
                return;
        }
        this.dismiss();
    }

}
