package net.veltalio.watch.lib.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.veltalio.watch.lib.R;

/**
 * View holder of a list row with an icon, a title and a switch or a check box. A row layout may
 * lack any of them, and the field is then null.
 */
public class SwitchItemHolder {

    public final ImageView icon;
    public final TextView title;
    public final SwitchButton switchButton;
    public final CheckBox checkBox;

    /**
     * @param titleGravity gravity of the title text
     * @param titleLines   maximum number of title lines
     */
    public SwitchItemHolder(View row, int titleGravity, int titleLines) {
        icon = (ImageView) row.findViewById(R.id.icon);
        title = (TextView) row.findViewById(R.id.title);
        switchButton = (SwitchButton) row.findViewById(R.id.switchButton);
        checkBox = (CheckBox) row.findViewById(R.id.checkBox);
        if (title != null) {
            title.setGravity(titleGravity);
            title.setMaxLines(titleLines);
        }
    }
}
