/*
 * Shows the Dndst screen: an on/off switch plus a two-row list for start and end time, all read
 * from and written to DndHelper. onViewInflated wires the adapter, the switch and the row clicks.
 * onResume calls updateViews, which re-reads DndHelper to refresh the rows, the list visibility
 * and the switch. Tapping a row opens a time dialog whose result is stored in DndHelper and then
 * redrawn through updateViews. The static modeItems array is the one row list shared by the click
 * handler and the adapter.
 */
package net.veltalio.watch.mywatch;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import net.veltalio.watch.R;
import net.veltalio.watch.command.DialogUtils;
import net.veltalio.watch.command.DndHelper;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.SwitchButton;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.TimeOfDay;

public class DndstModeFragment extends BaseFragment {
    public static final String TAG = "DndstModeFragment";

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.topInfo)
    LinearLayout mTopInfo;
    @Bind(R.id.tips)
    TextView mTips;
    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.dndstSwitch)
    SwitchButton mDndstSwitch;

    private DndstModeAdapter adapter;


    // 列表项 id 为 key：开始时间、结束时间
    private static SparseArray<DndstModeItem> modeItems = new SparseArray<DndstModeItem>(2);
    static {
        modeItems.put(-87162880, new DndstModeItem(R.string.set_remind_dndst_start_time, true));
        modeItems.put(-87162879, new DndstModeItem(R.string.set_remind_dndst_end_time, true));
    }

    /**
     * Re-reads every value from DndHelper; runs on each onResume and after each saved time, so the
     * rows always show the stored times.
     */
    private void updateViews() {
        adapter.refresh();
        mListView.setVisibility(DndHelper.isDndstEnabled() ? View.VISIBLE : View.GONE);
        mDndstSwitch.setCheckedUpdate(DndHelper.isDndstEnabled());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_dndst_mode, container, false);
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        // updateViews dereferences adapter, so it has to be assigned here before updateViews first
        // runs.
        adapter = new DndstModeAdapter(getActivity());
        mListView.setAdapter(adapter);
        mTips.setText(R.string.set_remind_tip2);

        // The listener is set after the view is inflated; updateViews later sets the switch from
        // DndHelper, so the stored flag stays the source of the switch state.
        mDndstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // List visibility and the stored flag change together, so hiding the rows and
                // disabling the setting never drift apart.
                mListView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                DndHelper.setDndstEnabled(isChecked);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is picked by its item id, not its position, so each case follows its key
                // even if the row order changes.
                switch ((int) adapter.getItemId(position)) {
                    case -87162880:

                        // The current start time is the dialog's initial value and the end time is
                        // passed alongside it; the end-time case below swaps the two.
                        DialogUtils.showTimeSelectDialog(getActivity(), R.string.set_remind_dndst_start_time, DndHelper.getDndstStartTime(), DndHelper.getDndstEndTime(), new DialogUtils.TimeSelectListener() {
                            @Override
                            public void onTimeSelected(TimeOfDay startTime) {
                                DndHelper.setDndstStartTime(startTime);
                                // Re-reading through updateViews refreshes the row's formatted
                                // time text.
                                updateViews();
                            }
                        });
                        break;
                    case -87162879:

                        // Mirror of the start-time case, with the end time first and the start
                        // time second.
                        DialogUtils.showTimeSelectDialog(getActivity(), R.string.set_remind_dndst_end_time, DndHelper.getDndstEndTime(), DndHelper.getDndstStartTime(), new DialogUtils.TimeSelectListener() {
                            @Override
                            public void onTimeSelected(TimeOfDay endTime) {
                                DndHelper.setDndstEndTime(endTime);
                                updateViews();
                            }
                        });
                        break;

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on each resume, not once at inflation, so it is reapplied whenever the
        // fragment returns to the front.
        mTitleBar.setTitle(getString(R.string.set_remind_dndst_title), true);
        mTitleBar.refresh();

        updateViews();

        if (Logger.enabled) Logger.generalLog.debug(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Row model: a title string resource, whether the arrow icon shows, and optional subtitle
     * text. Both rows in modeItems use the two-argument constructor, so subtitle is null for them.
     */
    private static class DndstModeItem {
        int titleRes;
        boolean arrowVisible;
        String subtitle;

        public DndstModeItem(int titleRes,
                             String subtitle, boolean arrowVisible) {
            this.titleRes = titleRes;
            this.subtitle = subtitle;
            this.arrowVisible = arrowVisible;
        }

        public DndstModeItem(int titleRes, boolean arrowVisible) {
            this(titleRes, null, arrowVisible);
        }
    }

    /**
     * Serves the rows straight from the static modeItems, so the count is 2 and the item ids are
     * the SparseArray keys. The time text is fetched from DndHelper inside getView, so refresh
     * only has to make the ListView redraw.
     */
    private class DndstModeAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public DndstModeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public DndstModeItem getModeItem(int position) {
            return modeItems.valueAt(position);
        }

        public void refresh() {
            // Invalidating the data set makes the ListView rebuild every visible row, which
            // re-runs getView and picks up the new DndHelper times.
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return modeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getModeItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the key at this position. For example, position 0 gives -87162880, which
            // selects the start-time branch in both switches.
            return modeItems.keyAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DndstModeViewHolder viewHolder;
            View resulView;
            // A row is inflated and its child views cached in a holder only when no recycled view
            // is offered. Otherwise the holder stored as the view's tag is reused, avoiding
            // repeated findViewById calls.
            if(convertView == null) {
                viewHolder = new DndstModeViewHolder();
                resulView = inflater.inflate(R.layout.list_item_watch_info, parent, false);
                resulView.setTag(viewHolder);
                viewHolder.arrow = (ImageView) resulView.findViewById(R.id.arrowImg);
                viewHolder.title = (TextView) resulView.findViewById(R.id.title);
                viewHolder.info = (TextView) resulView.findViewById(R.id.info);
                resulView.setTag(viewHolder);
            } else {
                viewHolder = (DndstModeViewHolder) convertView.getTag();
                resulView = convertView;
            }
            DndstModeItem item = getModeItem(position);
            // Colors and arrow visibility are set on every bind because recycled rows may carry
            // state from an earlier position.
            viewHolder.title.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
            viewHolder.info.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
            viewHolder.title.invalidate();
            viewHolder.info.invalidate();
            viewHolder.arrow.setVisibility(item.arrowVisible ? View.VISIBLE : View.GONE);
            viewHolder.title.setText(item.titleRes);

            // infoText stays null for any key other than the two known ones, which leaves the info
            // text empty.
            String infoText = null;
            switch ((int)getItemId(position)) {
                case -87162880:
                    infoText = DndHelper.formatDndstStart();
                    break;
                case -87162879:
                    infoText = DndHelper.formatDndstEnd();
                    break;
            }
            viewHolder.info.setText(infoText);
            return resulView;
        }
    }

    /**
     * Holds one row's child views; getView stores it as the row's tag.
     */
    public class DndstModeViewHolder {
        public ImageView arrow;
        public TextView title;
        public TextView info;
    }

}
