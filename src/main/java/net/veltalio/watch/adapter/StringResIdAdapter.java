/*
 * Shows a text row for each string resource id held in a SparseArray, in ascending key order.
 * getItemId returns the key, and getItem returns the resource id.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.veltalio.watch.R;

public class StringResIdAdapter extends BaseAdapter {
    private Context context;
    private SparseArray<Integer> ids;

    public StringResIdAdapter(Context context, SparseArray<Integer> ids) {
        this.context = context;
        this.ids = ids;
    }

    /**
     * position is an index in key order, not a key.
     */
    public Integer getValueAt(int position) {
        return ids.valueAt(position);
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        return getValueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return ids.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The Integer is unboxed to int, so setText(int) loads the string resource; a null value
        // would throw on unboxing.
        holder.title.setText(getValueAt(position));
        return convertView;
    }

    static class ViewHolder {
        TextView title;
    }
}
