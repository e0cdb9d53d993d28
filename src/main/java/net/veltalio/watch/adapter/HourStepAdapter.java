/*
 * Fills one row per HourModel with a time-range title and three styled figures: step count,
 * distance and calories. Distance is derived from the step count and the stride length, and
 * calories from the step count and the weight. Both of those values are fixed when the adapter is
 * built; only the list itself can be swapped later with setSteps.
 */
package net.veltalio.watch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.FormatUtils;
import net.veltalio.watch.model.HourModel;
import net.veltalio.watch.widget.RichTextView;

public class HourStepAdapter extends BaseAdapter {
    private Context context;
    private List<HourModel> steps;
    private LayoutInflater inflater;
    /**
     * Used only for the distance column, and fixed for the adapter's life.
     */
    private float strideLength;
    private float weight;

    public HourStepAdapter(Context context, List<HourModel> steps, float strideLength, float weight) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.steps = steps;
        this.strideLength = strideLength;
        this.weight = weight;
    }

    public HourModel getStepAt(int position) {
        return (HourModel) this.steps.get(position);
    }

    /**
     * Swaps the list reference without redrawing; call notifyDataSetChanged afterwards for the
     * change to show.
     */
    public void setSteps(List<HourModel> steps) {
        this.steps = steps;
    }

    public int getCount() {
        // A null list counts as empty, so the list view shows no rows rather than failing.
        if (this.steps != null) {
            return this.steps.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return getStepAt(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Each recycled row is inflated once and its children are cached in a ViewHolder tag,
            // so later binds skip findViewById.
            convertView = this.inflater.inflate(R.layout.list_item_hour_step, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.hourItemStepTitleTextView);
            holder.leftText = (RichTextView) convertView.findViewById(R.id.itemLeftText);
            holder.centerText = (RichTextView) convertView.findViewById(R.id.itemCenterText);
            holder.rightText = (RichTextView) convertView.findViewById(R.id.itemRightText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text sizes are read from resources on every bind; getDimension returns pixels for the
        // current screen.
        float numSize = this.context.getResources().getDimension(R.dimen.stepcount_item_num_text_size);
        float unitSize = this.context.getResources().getDimension(R.dimen.stepcount_item_unit_text_size);
        HourModel stepItem = (HourModel) this.steps.get(position);

        // The format arguments are, in order: start hour, start minute, end hour and end minute,
        // each passed through formatTwoDigits, then the title value.
        holder.titleView.setText(this.context.getString(R.string.steper_detail_item_title, new Object[]{CommonUtils.formatTwoDigits(stepItem.startHour), CommonUtils.formatTwoDigits(stepItem.startMinute), CommonUtils.formatTwoDigits(stepItem.endHour), CommonUtils.formatTwoDigits(stepItem.endMinute), Integer.valueOf(stepItem.getTitleValue())}));
        // All three columns pass the same number size and color ahead of the same unit size and
        // color; only the formatted text differs.
        holder.leftText.applyDigitStyle(this.context.getString(R.string.steper_detail_item_step_count, new Object[]{Integer.valueOf(stepItem.getSteps())}), numSize, unitSize, this.context.getResources().getColor(R.color.step_detail_list_item_num_color), this.context.getResources().getColor(R.color.step_detail_unit_text));
        holder.centerText.applyDigitStyle(this.context.getString(R.string.steper_detail_item_step_km, new Object[]{FormatUtils.formatDistanceKm(stepItem.getSteps(), this.strideLength)}), numSize, unitSize, this.context.getResources().getColor(R.color.step_detail_list_item_num_color), this.context.getResources().getColor(R.color.step_detail_unit_text));
        holder.rightText.applyDigitStyle(this.context.getString(R.string.steper_detail_item_step_kl, new Object[]{FormatUtils.formatCaloriesBurned(stepItem.getSteps(), this.weight)}), numSize, unitSize, this.context.getResources().getColor(R.color.step_detail_list_item_num_color), this.context.getResources().getColor(R.color.step_detail_unit_text));
        return convertView;
    }

    /**
     * Caches the four text views of one row.
     */
    private class ViewHolder {
        TextView titleView;
        RichTextView leftText;
        RichTextView centerText;
        RichTextView rightText;

        private ViewHolder() {
        }
    }
}
