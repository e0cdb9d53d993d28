/*
 * Generated ButterKnife binder that fills the seven view fields of SlideLeftFragment from its
 * inflated layout and clears them again. bind looks up each view by its resource id in the given
 * source and casts it to the field's declared type; unbind nulls the same seven fields.
 */
package net.veltalio.watch.main;

import android.view.View;

public class SlideLeftFragment$$ViewBinder<T extends net.veltalio.watch.main.SlideLeftFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is missing, and the quoted
    // field name is what its error message reports, so every one of these ids must exist in the
    // layout.
    view = finder.findRequiredView(source, net.veltalio.watch.R.id.settingList, "field 'mSettingList'");
    // castView converts the found View to the type of the field being assigned, here the ViewGroup
    // declared for mSettingList.
    target.mSettingList = finder.castView(view, net.veltalio.watch.R.id.settingList, "field 'mSettingList'");
    view = finder.findRequiredView(source, net.veltalio.watch.R.id.image_advertisement, "field 'mAdImage'");
    target.mAdImage = finder.castView(view, net.veltalio.watch.R.id.image_advertisement, "field 'mAdImage'");
    view = finder.findRequiredView(source, net.veltalio.watch.R.id.circle_image_head, "field 'mHeadImage'");
    target.mHeadImage = finder.castView(view, net.veltalio.watch.R.id.circle_image_head, "field 'mHeadImage'");
    view = finder.findRequiredView(source, net.veltalio.watch.R.id.circle_image_nickname, "field 'nickNameView'");
    target.nickNameView = finder.castView(view, net.veltalio.watch.R.id.circle_image_nickname, "field 'nickNameView'");
    view = finder.findRequiredView(source, net.veltalio.watch.R.id.text_step_counts, "field 'stepView'");
    target.stepView = finder.castView(view, net.veltalio.watch.R.id.text_step_counts, "field 'stepView'");
    view = finder.findRequiredView(source, net.veltalio.watch.R.id.text_day_number, "field 'daysView'");
    target.daysView = finder.castView(view, net.veltalio.watch.R.id.text_day_number, "field 'daysView'");
    view = finder.findRequiredView(source, net.veltalio.watch.R.id.upgrade_menu, "field 'upgradeMenu'");
    target.upgradeMenu = finder.castView(view, net.veltalio.watch.R.id.upgrade_menu, "field 'upgradeMenu'");
  }

  /**
   * Clearing every bound field lets the fragment drop its references to the old view hierarchy;
   * each field must be bound again by bind before it is used.
   */
  @Override public void unbind(T target) {
    target.mSettingList = null;
    target.mAdImage = null;
    target.mHeadImage = null;
    target.nickNameView = null;
    target.stepView = null;
    target.daysView = null;
    target.upgradeMenu = null;
  }
}
