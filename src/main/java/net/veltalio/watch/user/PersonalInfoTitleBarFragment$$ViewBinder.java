/*
 * Wires the personal-info fragment to its inflated layout. bind looks up each required view by
 * resource id in the source, casts it into the matching package-private field on the target, and
 * attaches debounced click listeners that forward to the target's handler methods. unbind nulls
 * the ten stored fields.
 */
package net.veltalio.watch.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class PersonalInfoTitleBarFragment$$ViewBinder<T extends PersonalInfoTitleBarFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the layout and reports the description
   * string. A layout missing any of these ids therefore fails during binding, not on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.personal_setting_circle_image, "field 'mCircleIconImageView' and method 'changeUserIconOnClick'");
    target.mCircleIconImageView = finder.castView(view, R.id.personal_setting_circle_image, "field 'mCircleIconImageView'");
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap opens the avatar chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUserIconOnClick();
      }
    });
    // The title bar is stored only; the fragment wires its buttons itself in onResume.
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.personal_setting_background_image, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.personal_setting_background_image, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.personal_setting_nick_name, "field 'nickname'");
    target.nickname = finder.castView(view, R.id.personal_setting_nick_name, "field 'nickname'");
    view = finder.findRequiredView(source, R.id.personal_setting_sex_edit, "field 'sexView'");
    target.sexView = finder.castView(view, R.id.personal_setting_sex_edit, "field 'sexView'");
    view = finder.findRequiredView(source, R.id.personal_setting_birthday_edit, "field 'birthdayView'");
    target.birthdayView = finder.castView(view, R.id.personal_setting_birthday_edit, "field 'birthdayView'");
    view = finder.findRequiredView(source, R.id.personal_setting_height_edit, "field 'heightView'");
    target.heightView = finder.castView(view, R.id.personal_setting_height_edit, "field 'heightView'");
    view = finder.findRequiredView(source, R.id.personal_setting_weight_edit, "field 'weightView'");
    target.weightView = finder.castView(view, R.id.personal_setting_weight_edit, "field 'weightView'");
    view = finder.findRequiredView(source, R.id.personal_setting_steps_edit, "field 'stepsView'");
    target.stepsView = finder.castView(view, R.id.personal_setting_steps_edit, "field 'stepsView'");
    // Like the avatar image, the login text is both stored and made clickable. goLogin decides
    // between signing in and signing out at click time.
    view = finder.findRequiredView(source, R.id.loginText, "field 'loginTextView' and method 'goLogin'");
    target.loginTextView = finder.castView(view, R.id.loginText, "field 'loginTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLogin();
      }
    });
    // The row views from here on are looked up only to receive clicks. The fragment keeps no field
    // for them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.personal_setting_nick_line, "method 'changeNickNameOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNickNameOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.personal_setting_sex_line, "method 'changeSexOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSexOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.personal_setting_birthday_line, "method 'changeBirthdayOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeBirthdayOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.personal_setting_height_line, "method 'changeHeightOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHeightOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.personal_setting_weight_line, "method 'changeWeightOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeWeightOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.personal_setting_steps_line, "method 'changeStepCountTargetOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeStepCountTargetOnClick();
      }
    });
  }

  /**
   * Nulls exactly the ten fields that bind assigned, so any field added to bind must be cleared
   * here too.
   */
  @Override public void unbind(T target) {
    target.mCircleIconImageView = null;
    target.mTitleBar = null;
    target.backgroundImage = null;
    target.nickname = null;
    target.sexView = null;
    target.birthdayView = null;
    target.heightView = null;
    target.weightView = null;
    target.stepsView = null;
    target.loginTextView = null;
  }
}
