/*
 * Wires the login fragment's views to its fields and click handlers, and later releases them. bind
 * looks up each view by id in source, casts it to the field's type and stores it on target. The
 * six provider buttons and the skip text also get a click listener that calls the matching handler
 * on target, while the six container layouts are only stored. unbind nulls all thirteen fields so
 * target holds no views after its layout is gone.
 */
package net.veltalio.watch.user;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.veltalio.watch.R;

public class AccountLoginFragment$$ViewBinder<T extends net.veltalio.watch.user.AccountLoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout missing any of these ids fails during
   * binding with the quoted field and method description, instead of leaving a field null for
   * later code to trip over.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnWeiXin, "field 'mBtnWeiXin' and method 'weixinOnClick'");
    target.mBtnWeiXin = finder.castView(view, R.id.btnWeiXin, "field 'mBtnWeiXin'");
    // DebouncingOnClickListener drops a repeat tap that arrives before it re-enables. The handler
    // it calls then pushes the button into the fragment's own one-second throttle, so a provider
    // tap is filtered twice before any login starts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.weixinOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnQQ, "field 'mBtnQQ' and method 'qqOnClick'");
    target.mBtnQQ = finder.castView(view, R.id.btnQQ, "field 'mBtnQQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnWeiBo, "field 'mBtnWeiBo' and method 'weiboOnClick'");
    target.mBtnWeiBo = finder.castView(view, R.id.btnWeiBo, "field 'mBtnWeiBo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.weiboOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnFacebook, "field 'mBtnFacebook' and method 'facebookOnClick'");
    target.mBtnFacebook = finder.castView(view, R.id.btnFacebook, "field 'mBtnFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnTwitter, "field 'mBtnTwitter' and method 'twitterOnClick'");
    target.mBtnTwitter = finder.castView(view, R.id.btnTwitter, "field 'mBtnTwitter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.twitterOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnGoogle, "field 'mBtnGoogle' and method 'googleOnClick'");
    target.mBtnGoogle = finder.castView(view, R.id.btnGoogle, "field 'mBtnGoogle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleOnClick();
      }
    });
    // Container rows get no listeners. The fragment hides three of the six depending on the device
    // country, so all six ids must still exist in the layout for binding to succeed.
    target.mBtnWeiXinView = finder.castView((View) finder.findRequiredView(source, R.id.btnWeiXinView, "field 'mBtnWeiXinView'"), R.id.btnWeiXinView, "field 'mBtnWeiXinView'");
    target.mBtnQQView = finder.castView((View) finder.findRequiredView(source, R.id.btnQQView, "field 'mBtnQQView'"), R.id.btnQQView, "field 'mBtnQQView'");
    target.mBtnWeiBoView = finder.castView((View) finder.findRequiredView(source, R.id.btnWeiBoView, "field 'mBtnWeiBoView'"), R.id.btnWeiBoView, "field 'mBtnWeiBoView'");
    target.mBtnFacebookView = finder.castView((View) finder.findRequiredView(source, R.id.btnFacebookView, "field 'mBtnFacebookView'"), R.id.btnFacebookView, "field 'mBtnFacebookView'");
    target.mBtnTwitterView = finder.castView((View) finder.findRequiredView(source, R.id.btnTwitterView, "field 'mBtnTwitterView'"), R.id.btnTwitterView, "field 'mBtnTwitterView'");
    target.mBtnGoogleView = finder.castView((View) finder.findRequiredView(source, R.id.btnGoogleView, "field 'mBtnGoogleView'"), R.id.btnGoogleView, "field 'mBtnGoogleView'");
    // The skip text is bound the same way as the provider buttons. Its handler navigates directly
    // instead of feeding the fragment's throttled click stream.
    view = finder.findRequiredView(source, R.id.textEgnoreLogin, "field 'mEgnoreBtnLogin' and method 'egnoreLoginOnClick'");
    target.mEgnoreBtnLogin = finder.castView(view, R.id.textEgnoreLogin, "field 'mEgnoreBtnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.egnoreLoginOnClick();
      }
    });
  }

  /**
   * Clears the same thirteen fields that bind set. The click listeners stay attached to the views
   * themselves, and each one still captures target.
   */
  @Override
  public void unbind(T target) {
    target.mBtnWeiXin = null;
    target.mBtnQQ = null;
    target.mBtnWeiBo = null;
    target.mBtnFacebook = null;
    target.mBtnTwitter = null;
    target.mBtnGoogle = null;
    target.mBtnWeiXinView = null;
    target.mBtnQQView = null;
    target.mBtnWeiBoView = null;
    target.mBtnFacebookView = null;
    target.mBtnTwitterView = null;
    target.mBtnGoogleView = null;
    target.mEgnoreBtnLogin = null;
  }
}
