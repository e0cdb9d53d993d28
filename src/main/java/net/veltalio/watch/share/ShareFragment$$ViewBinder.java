/*
 * Attaches the share screen's views and click handlers to a ShareFragment and releases them again.
 * bind looks up each required view in the source by resource id, casts it to the type of the
 * matching field and stores it on the target. For the four share buttons it also installs click
 * listeners that call the fragment's share methods. unbind clears every field that bind set, so
 * the fragment stops holding the view tree once its view is gone.
 */
package net.veltalio.watch.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.widget.CircleImageView;
import net.veltalio.watch.widget.RichTextView;

/**
 * The type parameter allows the same binder to serve subclasses of ShareFragment, because every
 * access goes through the inherited package-visible fields and methods.
 */
public class ShareFragment$$ViewBinder<T extends ShareFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView requires the id to be present in the inflated layout, and the quoted
        // description names the field in the failure message. castView then checks that the view
        // matches the field's declared type.
        View view = (View) finder.findRequiredView(source, R.id.shareContainer, "field 'shareContainerLayout'");
        target.shareContainerLayout = (LinearLayout) finder.castView(view, R.id.shareContainer, "field 'shareContainerLayout'");

        view = (View) finder.findRequiredView(source, R.id.shareLayout, "field 'shareLayout'");
        target.shareLayout = (LinearLayout) finder.castView(view, R.id.shareLayout, "field 'shareLayout'");

        view = (View) finder.findRequiredView(source, R.id.iconCircleImage, "field 'mCircleIconImageView'");
        target.mCircleIconImageView = (CircleImageView) finder.castView(view, R.id.iconCircleImage, "field 'mCircleIconImageView'");

        // The share buttons are both stored in a field and wired to a click method, so their
        // description names both. The single local view variable is reused for each lookup in
        // turn.
        view = (View) finder.findRequiredView(source, R.id.shareWeChat, "field 'mShareWeChatImageView' and method 'shareWeiChat'");
        target.mShareWeChatImageView = (ImageView) finder.castView(view, R.id.shareWeChat, "field 'mShareWeChatImageView'");
        // DebouncingOnClickListener forwards a click to doClick and ignores further clicks that
        // arrive in quick succession, so a fast double tap starts only one share.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareWeiChat();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.shareMoment, "field 'mShareMomentImageView' and method 'shareWeChatMoment'");
        target.mShareMomentImageView = (ImageView) finder.castView(view, R.id.shareMoment, "field 'mShareMomentImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareWeChatMoment();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.shareQQ, "field 'mShareQQView' and method 'shareQQ'");
        target.mShareQQView = (ImageView) finder.castView(view, R.id.shareQQ, "field 'mShareQQView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.shareQQ();
            }
        });

        // The Weibo button calls showWeibo, which is the name the fragment declares for this
        // handler.
        view = (View) finder.findRequiredView(source, R.id.shareWeibo, "field 'mShareWeiboImageView' and method 'showWeibo'");
        target.mShareWeiboImageView = (ImageView) finder.castView(view, R.id.shareWeibo, "field 'mShareWeiboImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showWeibo();
            }
        });

        // The remaining views only fill fields. No listeners are attached, so tapping them does
        // nothing here.
        view = (View) finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
        target.mTitleBar = (TitleBarLayout) finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");

        view = (View) finder.findRequiredView(source, R.id.userNameText, "field 'userNameText'");
        target.userNameText = (TextView) finder.castView(view, R.id.userNameText, "field 'userNameText'");

        view = (View) finder.findRequiredView(source, R.id.infoText, "field 'sportInfoText'");
        target.sportInfoText = (TextView) finder.castView(view, R.id.infoText, "field 'sportInfoText'");

        view = (View) finder.findRequiredView(source, R.id.stepNumText, "field 'stepNumberText'");
        // Several text cells are RichTextView rather than TextView, because the fragment calls
        // applyDigitStyle on them.
        target.stepNumberText = (RichTextView) finder.castView(view, R.id.stepNumText, "field 'stepNumberText'");

        view = (View) finder.findRequiredView(source, R.id.leftText1, "field 'leftText'");
        target.leftText = (TextView) finder.castView(view, R.id.leftText1, "field 'leftText'");

        view = (View) finder.findRequiredView(source, R.id.leftText2, "field 'leftRitchText'");
        target.leftRitchText = (RichTextView) finder.castView(view, R.id.leftText2, "field 'leftRitchText'");

        view = (View) finder.findRequiredView(source, R.id.centerText1, "field 'centerText'");
        target.centerText = (TextView) finder.castView(view, R.id.centerText1, "field 'centerText'");

        view = (View) finder.findRequiredView(source, R.id.centerText2, "field 'centerRitchText'");
        target.centerRitchText = (RichTextView) finder.castView(view, R.id.centerText2, "field 'centerRitchText'");

        view = (View) finder.findRequiredView(source, R.id.rightText1, "field 'rightText'");
        target.rightText = (TextView) finder.castView(view, R.id.rightText1, "field 'rightText'");

        view = (View) finder.findRequiredView(source, R.id.rightText2, "field 'rightRitchText'");
        target.rightRitchText = (RichTextView) finder.castView(view, R.id.rightText2, "field 'rightRitchText'");
    }

    @Override
    public void unbind(final T target) {
        // Fields are nulled in the same order bind set them. Any later access to them from the
        // fragment before a new bind will see null.
        target.shareContainerLayout = null;
        target.shareLayout = null;
        target.mCircleIconImageView = null;
        target.mShareWeChatImageView = null;
        target.mShareMomentImageView = null;
        target.mShareQQView = null;
        target.mShareWeiboImageView = null;
        target.mTitleBar = null;
        target.userNameText = null;
        target.sportInfoText = null;
        target.stepNumberText = null;
        target.leftText = null;
        target.leftRitchText = null;
        target.centerText = null;
        target.centerRitchText = null;
        target.rightText = null;
        target.rightRitchText = null;
    }

}
