/*
 * Shows a dialog whose rows come from the SedentaryIntervalTime string array and highlights the
 * row at selectedIndex with the select color and a visible check icon. The index goes from
 * newInstance through the fragment arguments into onCreate. onCreate also builds the adapter,
 * which onViewCreated attaches to the list. A tap hands control to onItemClick, which broadcasts
 * minutes on the EventBus and closes the dialog.
 */
package net.veltalio.watch.mywatch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.event.SedentaryIntervalEvent;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

/**
 * Dialog listing the interval strings. Tapping a row posts an SedentaryIntervalEvent with 30, 45 or 60, then
 * calls dismiss().
 */
public class IntervalPickerFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private final static String TAG = "a";
    private static final boolean DEBUG = Logger.enabled;
    private TextView titleView;
    private ListView listView;
    /**
     * Row labels, loaded in onCreate before the adapter exists, so getCount and getView rely on
     * onCreate having run.
     */
    private String[] intervals;
    private IntervalAdapter adapter;
    /**
     * Row to highlight; a value outside 0 to intervals.length - 1, such as -1, highlights no row.
     */
    private int selectedIndex;


    public static IntervalPickerFragment newInstance(int slectedIndex) {
        IntervalPickerFragment fragment = new IntervalPickerFragment();
        fragment.selectedIndex = slectedIndex;
        Bundle args = new Bundle();
        // The index also goes into the arguments because arguments survive the system recreating
        // the fragment, while the field set above does not.
        args.putInt("selectedIndex", slectedIndex);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field value is the fallback, so a missing key keeps what newInstance
            // stored.
            selectedIndex = getArguments().getInt("selectedIndex", selectedIndex);
        }
        intervals = getResources().getStringArray(R.array.SedentaryIntervalTime);
        adapter = new IntervalAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's own title bar because the layout brings its own title view, filled
        // in onViewCreated; this has to happen before the content is added.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_alarm_retry_type, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The posted values are fixed by position and do not come from the string array. Rows past
        // index 2 post nothing, but dismiss() still runs.
        switch(position) {
            case 0:
                SedentaryIntervalEvent thirtyIndexEvent = new SedentaryIntervalEvent(30);
                EventBus.post(thirtyIndexEvent);
                break;
            case 1:
                SedentaryIntervalEvent fortyFiveIndexEvent = new SedentaryIntervalEvent(45);
                EventBus.post(fortyFiveIndexEvent);
                break;
            case 2:
                SedentaryIntervalEvent sixtyIndexEvent = new SedentaryIntervalEvent(60);
                EventBus.post(sixtyIndexEvent);
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.set_alarm_input_name_title);
        listView = (ListView) view.findViewById(R.id.listView);
        titleView.setText(R.string.time_intervL);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Keeps a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        ImageView checkIcon;
        TextView label;
    }

    private final class IntervalAdapter extends BaseAdapter {

        public String getItemText(int i) {
            return intervals[i];
        }

        @Override
        public int getCount() {
            return intervals.length;
        }

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder viewholder;
            // A new row is inflated and tagged only when the list offers no recycled view;
            // otherwise the holder comes back from the tag stored here earlier.
            if(view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_repeat_type,null);
                viewholder = new ViewHolder();
                viewholder.label = (TextView) view.findViewById(R.id.typeInfoText);
                viewholder.checkIcon = (ImageView) view.findViewById(R.id.selectImage);
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }
            String text = getItemText(i);
            // Both branches set text, color and icon visibility, so a recycled row that was
            // highlighted before is fully reset. For example, with selectedIndex 1, row 1 gets the
            // select color and a visible check, and rows 0 and 2 get black text and an invisible
            // icon that still keeps its space.
            if(selectedIndex == i) {
                viewholder.label.setText(text);
                viewholder.label.setTextColor(getResources().getColor(R.color.alarm_select_color));
                viewholder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                viewholder.label.setText(text);
                viewholder.label.setTextColor(getResources().getColor(R.color.text_black));
                viewholder.checkIcon.setVisibility(View.INVISIBLE);
            }
            return view;
        }

    }

}
