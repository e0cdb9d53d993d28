/*
 * Connects ShareNewFragment's annotated view fields and click handlers to the inflated layout.
 * bind looks up each resource id in the source through the Finder and stores the cast view into
 * the matching field, and unbind clears those same fields again. Each lookup is required, so a
 * layout missing any of these ids fails inside bind, and the quoted field description appears in
 * the error. The four share icons also get a debouncing click listener that calls the fragment's
 * package-private share methods directly, so those methods and the fields cannot be private.
 */
package net.veltalio.watch.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class ShareNewFragment$$ViewBinder<T extends net.veltalio.watch.share.ShareNewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The view local is reused for every id. After each lookup it still holds the raw View, so a
   * click listener can be set on it right after the cast field is assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent. The string only
    // names the field in that failure message.
    view = finder.findRequiredView(source, R.id.topContainer, "field 'topContainerLayout'");
    target.topContainerLayout = finder.castView(view, R.id.topContainer, "field 'topContainerLayout'");
    view = finder.findRequiredView(source, R.id.bottomShareContainer, "field 'shareLayout'");
    target.shareLayout = finder.castView(view, R.id.bottomShareContainer, "field 'shareLayout'");
    view = finder.findRequiredView(source, R.id.bottomContainer, "field 'bottomContainerLayout'");
    target.bottomContainerLayout = finder.castView(view, R.id.bottomContainer, "field 'bottomContainerLayout'");
    view = finder.findRequiredView(source, R.id.iconCircleImage, "field 'mCircleIconImageView'");
    target.mCircleIconImageView = finder.castView(view, R.id.iconCircleImage, "field 'mCircleIconImageView'");
    // The description names both the field and the method because this view also carries the
    // shareWeiChat click binding.
    view = finder.findRequiredView(source, R.id.shareWeChat, "field 'mShareWeChatImageView' and method 'shareWeiChat'");
    target.mShareWeChatImageView = finder.castView(view, R.id.shareWeChat, "field 'mShareWeChatImageView'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a posted
    // callback. A rapid double tap therefore runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // target is final so the anonymous listener can capture it. The call reaches the
          // fragment's package-private method without reflection.
          target.shareWeiChat();
        }
      });
    // Same pattern as above: mShareMomentImageView is bound and its clicks go to
    // shareWeChatMoment.
    view = finder.findRequiredView(source, R.id.shareMoment, "field 'mShareMomentImageView' and method 'shareWeChatMoment'");
    target.mShareMomentImageView = finder.castView(view, R.id.shareMoment, "field 'mShareMomentImageView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.shareWeChatMoment();
        }
      });
    // mShareQQView is bound and its clicks go to shareQQ.
    view = finder.findRequiredView(source, R.id.shareQQ, "field 'mShareQQView' and method 'shareQQ'");
    target.mShareQQView = finder.castView(view, R.id.shareQQ, "field 'mShareQQView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.shareQQ();
        }
      });
    // mShareWeiboImageView is bound and its clicks go to showWeibo.
    view = finder.findRequiredView(source, R.id.shareWeibo, "field 'mShareWeiboImageView' and method 'showWeibo'");
    target.mShareWeiboImageView = finder.castView(view, R.id.shareWeibo, "field 'mShareWeiboImageView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showWeibo();
        }
      });
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.userNameText, "field 'userNameText'");
    target.userNameText = finder.castView(view, R.id.userNameText, "field 'userNameText'");
    view = finder.findRequiredView(source, R.id.infoText, "field 'sportInfoText'");
    target.sportInfoText = finder.castView(view, R.id.infoText, "field 'sportInfoText'");
    view = finder.findRequiredView(source, R.id.stepNumText, "field 'stepNumberText'");
    target.stepNumberText = finder.castView(view, R.id.stepNumText, "field 'stepNumberText'");
    // The three info rows (icon, label and rich value, numbered 1x, 2x and 3x) are bound in row
    // order. The fragment fills their content later, per share type.
    view = finder.findRequiredView(source, R.id.image11, "field 'image11'");
    target.image11 = finder.castView(view, R.id.image11, "field 'image11'");
    view = finder.findRequiredView(source, R.id.text11, "field 'text11'");
    target.text11 = finder.castView(view, R.id.text11, "field 'text11'");
    view = finder.findRequiredView(source, R.id.text12, "field 'ritchText12'");
    target.ritchText12 = finder.castView(view, R.id.text12, "field 'ritchText12'");
    view = finder.findRequiredView(source, R.id.image21, "field 'image21'");
    target.image21 = finder.castView(view, R.id.image21, "field 'image21'");
    view = finder.findRequiredView(source, R.id.text21, "field 'text21'");
    target.text21 = finder.castView(view, R.id.text21, "field 'text21'");
    view = finder.findRequiredView(source, R.id.text22, "field 'ritchText22'");
    target.ritchText22 = finder.castView(view, R.id.text22, "field 'ritchText22'");
    view = finder.findRequiredView(source, R.id.image31, "field 'image31'");
    target.image31 = finder.castView(view, R.id.image31, "field 'image31'");
    view = finder.findRequiredView(source, R.id.text31, "field 'text31'");
    target.text31 = finder.castView(view, R.id.text31, "field 'text31'");
    view = finder.findRequiredView(source, R.id.text32, "field 'ritchText32'");
    target.ritchText32 = finder.castView(view, R.id.text32, "field 'ritchText32'");
  }

  /**
   * Nulls the same 21 fields that bind assigned, so the fragment drops its references to the
   * views. Listeners already set on the views are not removed here.
   */
  @Override public void unbind(T target) {
    target.topContainerLayout = null;
    target.shareLayout = null;
    target.bottomContainerLayout = null;
    target.mCircleIconImageView = null;
    target.mShareWeChatImageView = null;
    target.mShareMomentImageView = null;
    target.mShareQQView = null;
    target.mShareWeiboImageView = null;
    target.mTitleBar = null;
    target.userNameText = null;
    target.sportInfoText = null;
    target.stepNumberText = null;
    target.image11 = null;
    target.text11 = null;
    target.ritchText12 = null;
    target.image21 = null;
    target.text21 = null;
    target.ritchText22 = null;
    target.image31 = null;
    target.text31 = null;
    target.ritchText32 = null;
  }
}
