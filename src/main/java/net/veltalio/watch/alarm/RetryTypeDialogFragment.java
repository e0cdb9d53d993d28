/*
 * Lists named repeat options as a single-choice list and posts the chosen week-day mask.
 * newInstance maps the current mask to the highlighted row. onCreate loads the option names and
 * builds the adapter, which onViewCreated then attaches. A tap either posts a fixed mask as a
 * RepeatEvent or, on the last row, passes the current mask to AlarmWeekDialogFragment for per-day
 * editing. The adapter reads the fragment's repeatTypes and selectedIndex, so onCreate has to run
 * before the list is bound.
 */
package net.veltalio.watch.alarm;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.event.RepeatEvent;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;

public class RetryTypeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "b";
    private static final boolean DEBUG = Logger.enabled;

    private ListView listView;
    private int selectedIndex;
    private RepeatTypeAdapter adapter;
    private String[] repeatTypes;
    private int retryValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the adapter is attached, since getCount and getView read this array.
        repeatTypes = getResources().getStringArray(R.array.alarm_clock_repeat);
        adapter = new RepeatTypeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialog_alarm_retry_type, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public static RetryTypeDialogFragment newInstance(int retryValue) {
        int selectedIndex;
        // Known masks map to rows: 0 to row 0, 124 to row 1 and 254 to row 2; any other value,
        // such as 6, highlights row 3.
        if (retryValue == 0) {
            selectedIndex = 0;
        } else if (retryValue == 254) {
            selectedIndex = 2;
        } else if (retryValue == 124) {
            selectedIndex = 1;
        } else {
            selectedIndex = 3;
        }
        RetryTypeDialogFragment fragment = new RetryTypeDialogFragment();
        fragment.selectedIndex = selectedIndex;
        // Kept so the custom-week dialog opens with the same days already checked.
        fragment.retryValue = retryValue;
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last row, whatever the array's length, opens the week dialog instead of posting a
        // mask here.
        if(position == repeatTypes.length - 1)
        {
            this.dismiss();
            AlarmWeekDialogFragment alarmInputCustomeDialogFragment = AlarmWeekDialogFragment.newInstance(retryValue);
            alarmInputCustomeDialogFragment.show(getFragmentManager(), "AlarmRetryCustomeTimeDialogFragment");
            return;
        }
        // repeat values are week day bit masks using bits 1..7
        switch (position) {
            // Row 0 posts 0, so no day bit is set; row 1 posts 124 (bits 2 to 6) and row 2 posts
            // 254 (bits 1 to 7).
            case 0:
                EventBus.post(new RepeatEvent(0));
                break;
            case 1:
                EventBus.post(new RepeatEvent(124));
                break;
            case 2:
                EventBus.post(new RepeatEvent(254));
                break;
            // A row outside 0 to 2 that is not the last row posts nothing but still dismisses.
            default:
                break;
        }
        this.dismiss();
    }

    private final class RepeatTypeAdapter extends BaseAdapter {

        public RepeatTypeAdapter() {
            super();
        }

        public String getTypeName(final int position) {
            return repeatTypes[position];
        }

        @Override
        public int getCount() {
            return repeatTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return getTypeName(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, which is enough for a fixed list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated, and its child views are cached in a ViewHolder tag, only when
            // convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(RetryTypeDialogFragment.this.getActivity()).inflate(R.layout.list_item_repeat_type, null);
                holder = new ViewHolder();
                holder.typeText = (TextView) convertView.findViewById(R.id.typeInfoText);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String typeName = getTypeName(position);
            // Both branches set the text, color and image visibility, so a recycled row never
            // keeps the highlight from its previous position.
            if (RetryTypeDialogFragment.this.selectedIndex == position) {
                holder.typeText.setText(typeName);
                holder.typeText.setTextColor(RetryTypeDialogFragment.this.getResources().getColor(R.color.alarm_select_color));
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.typeText.setText(typeName);
                holder.typeText.setTextColor(RetryTypeDialogFragment.this.getResources().getColor(R.color.text_black));
                holder.selectImage.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's text and check image so getView skips repeated findViewById lookups.
     */
    private class ViewHolder {
        TextView typeText;
        ImageView selectImage;
    }

}
