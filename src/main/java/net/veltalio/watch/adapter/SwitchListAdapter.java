/*
 * Binds a list of MenuItem entries to rows holding an optional icon, a title and a switch, and
 * reports switch toggles back by position. Each bind attaches a fresh listener that carries the
 * row's position. A toggle writes the new selected flag into the backing list and then notifies
 * the OnItemCheckedListener. One enabled flag applies to every switch, and setEnabled redraws the
 * list to apply it.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.SwitchItemHolder;
import net.veltalio.watch.model.MenuItem;

public class SwitchListAdapter extends BaseAdapter {
    List<MenuItem> items;
    private final LayoutInflater inflater;
    /**
     * Applies to all switches at once. When hideSwitch is true, the switches are hidden and no
     * check listener is attached.
     */
    private boolean enabled;
    public OnItemCheckedListener listener;
    private boolean hideSwitch;

    public SwitchListAdapter(Context context, List<MenuItem> data, boolean enabled, boolean hideSwitch, OnItemCheckedListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = data;
        this.enabled = enabled;
        this.hideSwitch = hideSwitch;
        this.listener = listener;
    }

    public MenuItem getDataItem(int position) {
        return items.get(position);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getDataItem(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so the same item gets a different id if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View itemView, ViewGroup parent) {
        SwitchItemHolder holder = null;
        if (null == itemView) {
            itemView = inflater.inflate(R.layout.list_item_switchbtn, parent, false);
            holder = new SwitchItemHolder(itemView, 33, 1);
            itemView.setTag(holder);
        } else {
            holder = (SwitchItemHolder) itemView.getTag();
        }
        MenuItem item = getDataItem(i);
        // A null icon hides the icon view; the other branch makes it visible again, because a
        // recycled row may have hidden it earlier.
        if (item.getIcon() == null) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(item.getIcon());
        }
        holder.title.setText(item.getName());
        if(!hideSwitch){
            holder.switchButton.setCheckedUpdate(item.isSelected());
            // A new listener replaces the one left from the row's previous position, so a toggle
            // on a recycled row reports the current index.
            holder.switchButton.setOnCheckedChangeListener(new CheckedChangeListener(i));
        }else {
            holder.switchButton.setVisibility(View.GONE);
        }
        holder.switchButton.setEnabled(enabled);
        return itemView;
    }

    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public CheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            MenuItem item = getDataItem(position);
            item.setSelected(b);
            items.set(position,item);
            if (listener != null) {
                listener.onItemChecked(position, b);
            }
        }
    }


    public interface OnItemCheckedListener {
        void onItemChecked(int position, boolean isChecked);
    }

}
