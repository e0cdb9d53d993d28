/*
 * Backs a checkbox list of MenuItem rows and lets the user switch items on and off. toggleItem
 * flips one item, stores the new state through AppSettings under the item's id and refreshes the
 * list. getView then draws each row's icon, name and checkbox from that same items list. Turning
 * an item on is refused with a toast once five or more items are already on.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.SwitchItemHolder;
import net.veltalio.watch.model.MenuItem;

public class AppListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Kept by reference from the caller, not copied; toggleItem changes these items in place.
     */
    List<MenuItem> items;
    public static final String TAG = "a";
    Context context;

    public AppListAdapter(Context context, List<MenuItem> items) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public MenuItem getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    @Override
    public long getItemId(int index) {
        // Ids are positions, so they do not stay with an item if the list is reordered.
        return index;
    }

    public void toggleItem(int position) {
        MenuItem item = getItemAt(position);
        if (item.isSelected()) {
            item.setSelected(false);
            items.set(position, item);
            AppSettings.getInstance().setAppSelected(item.getId(), false);
            notifyDataSetChanged();
        } else {
            Iterator<MenuItem> iterator = items.iterator();
            // Counts every selected item. The item being toggled is off in this branch, so it is
            // not among them.
            int flag = 0;
            while (iterator.hasNext()) {
                MenuItem o = iterator.next();
                if (o.isSelected()) {
                    flag++;
                }
            }
            // With 5 items already on, flag is 5 and the request is refused. With 4, it passes and
            // a fifth is set, so toggling can raise the count only up to five.
            if (flag > 4) {
                ToastUtils.showToast(context, context.getString(R.string.set_remind_select_app_tip));
            } else {
                item.setSelected(true);
                items.set(position, item);
                Logger.generalLog.warn(TAG, "setCheckbox isSwitchOn = " + item.isSelected());
                AppSettings.getInstance().setAppSelected(item.getId(), true);
                notifyDataSetChanged();
            }
        }
        // Logs the final state, which stays off when the limit was hit.
        Logger.generalLog.warn(TAG, "setCheckbox isSwitchOn = " + item.isSelected());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwitchItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_checkbox, parent, false);
            holder = new SwitchItemHolder(convertView, Gravity.CENTER, 1);
            convertView.setTag(holder);
        } else {
            holder = (SwitchItemHolder) convertView.getTag();
        }
        MenuItem item = getItemAt(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getName());
        holder.checkBox.setChecked(item.isSelected());

        return convertView;
    }
}
