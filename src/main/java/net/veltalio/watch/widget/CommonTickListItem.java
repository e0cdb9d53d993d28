/*
 * Inflates a row with a title, an info line and an arrow image from either constructor, and colors
 * the texts once from WatchManager's auth state. The arrow starts hidden until
 * setArrowDisplay(true) is called.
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
import net.veltalio.watch.account.WatchManager;

public class CommonTickListItem extends LinearLayout {
	Context context;
	View contentView;
	TextView titleView;
	TextView infoView;
	ImageView arrowImage;

	public CommonTickListItem(Context context) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.list_item_tick, this, true);
		initViews();
	}

	public CommonTickListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.list_item_tick, this, true);
		initViews();
	}

	private void initViews() {
		arrowImage = (ImageView) contentView.findViewById(R.id.arrowImg);
		titleView = (TextView) contentView.findViewById(R.id.title);
		infoView = (TextView) contentView.findViewById(R.id.info);
		// Checked once at construction; the colors are not refreshed if the auth state changes
		// later.
		if(WatchManager.getInstance().isAuthed()) {
			titleView.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
		} else {
			titleView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
			infoView.setTextColor(getResources().getColor(R.color.my_watch_disable_text_color));
		}
		
		titleView.invalidate();
		infoView.invalidate();
		arrowImage.setVisibility(View.GONE);
	}

	/**
	 * A null argument leaves the current text untouched, while an empty string clears it; neither
	 * case changes the view's visibility.
	 */
	public void setTexts(String title, String info) {
		if (title != null) {
			titleView.setText(title);
		}
		if (info != null) {
			infoView.setText(info);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden arrow frees its space in the row.
	 */
	public void setArrowDisplay(boolean show) {
		arrowImage.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
