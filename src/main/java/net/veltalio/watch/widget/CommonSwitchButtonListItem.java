/*
 * Inflates a row holding a title, an info line and a SwitchButton, and colors the two texts once
 * at construction from WatchManager's auth state. Callers then fill the texts, show or hide the
 * switch, and attach a listener that goes straight to the switch.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;
import net.veltalio.watch.lib.widget.SwitchButton;

public class CommonSwitchButtonListItem extends LinearLayout {
	Context context;
	View contentView;
	TextView titleView;
	TextView infoView;
	SwitchButton switchButton;

	public CommonSwitchButtonListItem(Context context) {
		super(context);
	}

	/**
	 * Inflating with attachToRoot true adds the row's children to this LinearLayout; initViews
	 * must come after it because it looks them up through contentView.
	 */
	public CommonSwitchButtonListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.list_item_switchbutton_common, this, true);
		initViews();
	}

	private void initViews() {
		switchButton = (SwitchButton) contentView.findViewById(R.id.switchButton);
		titleView = (TextView) contentView.findViewById(R.id.title);
		infoView = (TextView) contentView.findViewById(R.id.info);
		
		// The color is chosen only here, so a later change in auth state leaves the texts in their
		// old colors until a new item is built.
		if(WatchManager.getInstance().isAuthed()) {
			titleView.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
		} else {
			titleView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
		}
		
		titleView.invalidate();
		infoView.invalidate();
	}

	/**
	 * Null or empty text sets that view to GONE so it takes no space; for example
	 * setTexts("Alarm", "") shows only the title.
	 */
	public void setTexts(String title, String info) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(info)) {
			infoView.setVisibility(View.VISIBLE);
			infoView.setText(info);
		} else {
			infoView.setVisibility(View.GONE);
		}
	}

	public void setSwitchVisible(boolean visible) {
		(visible ? switchButton : switchButton).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCheckUpdate(boolean checked) {
		switchButton.setCheckedUpdate(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchButton.setOnCheckedChangeListener(listener);
	}
}
