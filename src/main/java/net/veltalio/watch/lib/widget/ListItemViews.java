package net.veltalio.watch.lib.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The child views of a ListItemLayout, found by their android:tag ("checkBox", "startText",
 * "startImage", ...). A child that the layout lacks stays null.
 */
public class ListItemViews {

    public final CompoundButton checkBox;
    public final TextView startText;
    public final TextView endText;
    public final TextView topText;
    public final TextView bottomText;
    public final ImageView startImage;
    public final ImageView endImage;
    public final ImageView topImage;
    public final ImageView bottomImage;

    /**
     * @param layoutRes a layout inflated into the parent first, or 0 to use its present children
     * @param index     position at which the inflated layout is added, or 0 for the end
     */
    public ListItemViews(ViewGroup parent, int layoutRes, int index) {
        if (layoutRes != 0) {
            View content = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            if (index > 0) {
                parent.addView(content, index);
            } else {
                parent.addView(content);
            }
        }
        checkBox = (CompoundButton) parent.findViewWithTag("checkBox");
        startText = (TextView) parent.findViewWithTag("startText");
        endText = (TextView) parent.findViewWithTag("endText");
        topText = (TextView) parent.findViewWithTag("topText");
        bottomText = (TextView) parent.findViewWithTag("bottomText");
        startImage = (ImageView) parent.findViewWithTag("startImage");
        endImage = (ImageView) parent.findViewWithTag("endImage");
        topImage = (ImageView) parent.findViewWithTag("topImage");
        bottomImage = (ImageView) parent.findViewWithTag("bottomImage");
    }
}
