/*
 * Single-choice list of IconItem rows, each with an icon, a title and a radio button. The adapter
 * holds one selected position. setSelectedIndex changes it and redraws, and getView marks only the
 * row whose position equals it. radioStyle picks which of two button drawables every row uses.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.model.IconItem;

public class IconChoiceAdapter extends BaseAdapter {

    private Context context;
    private boolean radioStyle;
    private List<IconItem> items;
    /**
     * A value outside 0 to count-1, such as -1, leaves every row unmarked.
     */
    private int selectedIndex;

    public IconChoiceAdapter(Context context, IconItem[] items, int selectedIndex, boolean radioStyle) {
        this.context = context;
        // Arrays.asList wraps the given array as a fixed-size list backed by it, so later writes
        // to the array's slots show up in the rows.
        this.items = Arrays.asList(items);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_icon_single, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).getTitle());
        // Set on every bind, so a recycled view also follows radioStyle.
        holder.radio.setButtonDrawable(radioStyle ? R.drawable.radio_setting_selector : R.drawable.single_selector_tick);

        // Both branches set all three states, because convertView may come from a row that was
        // drawn as selected.
        if (getSelectedIndex() == position) {
            holder.icon.setSelected(true);
            holder.title.setTextColor(context.getResources().getColor(R.color.select_sex_text_color));
            holder.radio.setChecked(true);
        } else {
            holder.icon.setSelected(false);
            holder.title.setTextColor(context.getResources().getColor(R.color.text_black_color));
            holder.radio.setChecked(false);
        }

        holder.icon.setImageResource(items.get(position).getIconRes());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
        RadioButton radio;
    }
}
