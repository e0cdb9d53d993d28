/*
 * A settings row that inflates list_item_settings into itself and exposes setItem to fill its
 * title and left icon from resource ids.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.veltalio.watch.R;

public class SettingListItem extends LinearLayout {

	TextView titleView = null;

	ImageView iconView = null;

	ImageView rightIconView = null;

	View rootView;

	Context context;

	/**
	 * This constructor skips inflation and leaves the child views null, so setItem works only on
	 * rows built through the two-argument constructor.
	 */
	public SettingListItem(Context context) {
		super(context);
	}

	public SettingListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, the layout's children are added to this LinearLayout and the
		// returned root is this view.
		rootView = inflater.inflate(R.layout.list_item_settings, this, true);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.settings_id_text);
		iconView = (ImageView) rootView.findViewById(R.id.settings_id_icon);
		rightIconView = (ImageView) rootView.findViewById(R.id.settings_right_icon);
	}

	/**
	 * 设置item数据
	 * 
	 */
	public void setItem(int nameId, int iconResId) {
		// nameId is a string resource id, which setText(int) resolves.
		titleView.setText(nameId);
		iconView.setImageResource(iconResId);
	}
}
