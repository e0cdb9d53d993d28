/*
 * Binds the title bar and list view of an AppRemindFragment from its inflated layout, failing on a
 * missing id. Unbind drops both references so the fragment no longer holds views from its
 * discarded layout.
 */
package net.veltalio.watch.mywatch;

import android.view.View;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class AppRemindFragment$$ViewBinder<T extends AppRemindFragment>
		implements
			ButterKnife.ViewBinder<T>

{

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
		target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
		view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
		target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
	}

	@Override
	public void unbind(T target) {
		target.mTitleBar = null;
		target.mListView = null;
	}

}
