/*
 * Looks up each view of an AboutWatchFragment by resource id in the given source and stores it in
 * the field of the same name, then clears those fields again on unbind. The fragment's layout must
 * already be inflated before bind runs, because every lookup uses findRequiredView. After unbind
 * the fragment holds none of these views.
 */
package net.veltalio.watch.mywatch;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.CommonListItem;

public class AboutWatchFragment$$ViewBinder<T extends AboutWatchFragment>
		implements
			ButterKnife.ViewBinder<T>

{

	/**
	 * Each field is filled in two steps: the required view is found by id, then cast to the
	 * field's declared type. The description string names the field in any failure report.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
		target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
		view = finder.findRequiredView(source, R.id.btMacListItem, "field 'macListItem'");
		target.macListItem = finder.castView(view, R.id.btMacListItem, "field 'macListItem'");
		view = finder.findRequiredView(source, R.id.deviceListItem, "field 'deviceSnListItem'");
		target.deviceSnListItem = finder.castView(view, R.id.deviceListItem, "field 'deviceSnListItem'");
		view = finder.findRequiredView(source, R.id.modelListItem, "field 'modelSnListItem'");
		target.modelSnListItem = finder.castView(view, R.id.modelListItem, "field 'modelSnListItem'");
		view = finder.findRequiredView(source, R.id.hwInfo, "field 'hwInfo'");
		target.hwInfo = finder.castView(view, R.id.hwInfo, "field 'hwInfo'");
		view = finder.findRequiredView(source, R.id.hwVerListItem, "field 'hwVerListItem'");
		target.hwVerListItem = finder.castView(view, R.id.hwVerListItem, "field 'hwVerListItem'");
		view = finder.findRequiredView(source, R.id.romTypeDivider, "field 'romTypeDivider'");
		// romTypeDivider is declared as a plain View, so it is assigned without a cast.
		target.romTypeDivider = view;
		view = finder.findRequiredView(source, R.id.romTypeListItem, "field 'romTypeSnListItem'");
		target.romTypeSnListItem = finder.castView(view, R.id.romTypeListItem, "field 'romTypeSnListItem'");
	}

	/**
	 * Nulls each field that bind set, so no view from the discarded layout stays referenced.
	 */
	@Override
	public void unbind(T target) {
		target.mTitleBar = null;
		target.macListItem = null;
		target.deviceSnListItem = null;
		target.modelSnListItem = null;
		target.hwInfo = null;
		target.hwVerListItem = null;
		target.romTypeDivider = null;
		target.romTypeSnListItem = null;
	}

}
