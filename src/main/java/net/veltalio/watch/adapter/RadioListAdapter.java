/*
 * Radio-button list over a SparseArray of Option entries, each a pair of string resource ids for
 * the title and the detail line. Rows follow the array's index order, which SparseArray keeps
 * sorted by key, while getItemId returns the key itself. The selection is stored as a position,
 * not a key.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import net.veltalio.watch.R;

public class RadioListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    SparseArray<Option> options;
    private int selectedIndex;

    public RadioListAdapter(Context context, SparseArray<Option> options, int selectedIndex) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.options = options;
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * index is a position in key order, not a key: with keys 3 and 7, index 1 gives the option
     * stored under 7.
     */
    public Option getOption(int index) {
        return options.valueAt(index);
    }

    public void refresh() {
        // Invalidates rather than reporting a change, so observers treat the current data as no
        // longer valid.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int index) {
        return getOption(index);
    }

    @Override
    public long getItemId(int index) {
        // Returns the key, so an option keeps its id even when other keys are added before it.
        return options.keyAt(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_radio, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getOption(position).titleResId);
        holder.detail.setText(getOption(position).detailResId);

        // Compares against the position, so callers that know an option by key must map it to its
        // index first.
        if (getSelectedIndex() == position) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
        RadioButton radio;
        TextView detail;
    }

    /**
     * Holds only resource ids; the text is looked up when a row is bound.
     */
    public static class Option {
        int titleResId;
        int detailResId;

        public Option(int titleResId, int detailResId) {
            this.titleResId = titleResId;
            this.detailResId = detailResId;
        }
    }
}
