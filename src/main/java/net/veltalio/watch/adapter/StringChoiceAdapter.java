/*
 * Single-choice list of plain strings with a radio button on each row. setSelectedIndex stores the
 * chosen position and redraws, and getView checks only the row at that position. radioStyle
 * chooses between two button drawables for all rows.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import net.veltalio.watch.R;

public class StringChoiceAdapter extends BaseAdapter {

    private Context context;
    private boolean radioStyle;
    private List<String> items;
    private int selectedIndex;

    public StringChoiceAdapter(Context context, List<String> items, int selectedIndex, boolean radioStyle) {
        this.context = context;
        // Kept by reference from the caller, so changes to the list show after the next redraw.
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.radioStyle = radioStyle;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_single, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position));
        holder.radio.setButtonDrawable(radioStyle ? R.drawable.radio_setting_selector : R.drawable.single_selector_tick);

        // Both branches are needed because a recycled view may still show a checked radio from
        // another row. A selected index of -1 checks none.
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
    }
}
