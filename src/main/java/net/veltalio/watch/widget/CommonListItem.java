/*
 * A compound list row that inflates list_item_common into itself and exposes setters for its
 * title, optional subtitle, info text and trailing arrow. Text colors are picked once during
 * construction from WatchManager.getInstance().isAuthed(), so a later change in that state does
 * not recolor an existing row. The subtitle and arrow start hidden and are shown only through
 * setTitleSubTitleInfo and setArrowDisplay.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.veltalio.watch.R;
import net.veltalio.watch.account.WatchManager;

public class CommonListItem extends LinearLayout {
	Context context;
	View rootView;
	TextView titleView;
	TextView subTitleView;
	TextView infoView;
	ImageView arrowImage;

	public CommonListItem(Context context) {
		super(context);
		this.context = context;
		// With attachToRoot true the inflated views become children of this LinearLayout and
		// inflate returns this, so rootView is the row itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.list_item_common, this, true);
		initViews();
	}

	public CommonListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.list_item_common, this, true);
		initViews();
	}

	private void initViews() {
		arrowImage = (ImageView) this.rootView.findViewById(R.id.arrowImg);
		titleView = (TextView) this.rootView.findViewById(R.id.title);
		subTitleView = (TextView) this.rootView.findViewById(R.id.subTitle);
		infoView = (TextView) this.rootView.findViewById(R.id.info);

		// Checked only here; a row built before the state changes keeps its old colors.
		if (WatchManager.getInstance().isAuthed()) {
			titleView.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
			subTitleView.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
		} else {
			titleView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
			subTitleView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
		}
		titleView.invalidate();
		subTitleView.invalidate();
		infoView.invalidate();

		// Hidden by default, so a row filled through setTitleAndInfo shows only title and info.
		subTitleView.setVisibility(View.GONE);
		arrowImage.setVisibility(View.GONE);
	}

	/**
	 * A null argument leaves that view's current text unchanged rather than clearing it, and
	 * subtitle visibility is not touched.
	 */
	public void setTitleAndInfo(String title, String info) {
		if (title != null) {
			titleView.setText(title);
		}
		if (info != null) {
			infoView.setText(info);
		}
	}

	public void setTitleSubTitleInfo(String title, String subTitle, String info) {
		if (title != null) {
			titleView.setText(title);
		}
		// Unlike title and info, a null subtitle hides its view, so reusing a row with null
		// removes a subtitle shown before.
		if (subTitle != null) {
			subTitleView.setText(subTitle);
			subTitleView.setVisibility(View.VISIBLE);
		} else {
			subTitleView.setVisibility(View.GONE);
		}
		if (info != null) {
			infoView.setText(info);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden arrow takes no space in the row.
	 */
	public void setArrowDisplay(boolean display) {
		if (display) {
			this.arrowImage.setVisibility(View.VISIBLE);
		} else {
			this.arrowImage.setVisibility(View.GONE);
		}
	}
}
