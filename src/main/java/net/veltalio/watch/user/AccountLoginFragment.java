/*
 * Runs a social-account login screen that offers either WeChat, QQ and Weibo or Facebook, Twitter
 * and Google, depending on the device country. Taps travel through an Rx stream built in onResume
 * and throttled to one per second before the matching start method runs. Each start method stores
 * loginType, which onActivityResult later uses to hand the returned intent to the right SDK.
 * Provider tokens go to AccountManager, and a true result leads to onLoginSucceeded, which
 * launches backup service actions, syncs user info and then opens the profile or main screen. A
 * single loadingDialog field is shared by every flow, so each step either replaces or dismisses
 * it.
 */
package net.veltalio.watch.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.veltalio.watch.R;
import net.veltalio.watch.event.PhotoEvent;
import net.veltalio.watch.event.AvatarSavedEvent;
import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.base.BaseApp;
import net.veltalio.watch.lib.base.TitleBarFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DialogUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.main.MainActivity;
import net.veltalio.watch.main.MainApp;
import net.veltalio.watch.service.BackUpDataService;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the Google client's connection-failure listener, registered through enableAutoManage in
 * initGoogleClient.
 */
public class AccountLoginFragment extends TitleBarFragment implements
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Filled in by the ViewBinder before initView runs. initView changes the row visibilities
     * directly, so these fields must be non-null from that point on.
     */
    @Bind(R.id.btnWeiXin)
    Button mBtnWeiXin;
    @Bind(R.id.btnQQ)
    Button mBtnQQ;
    @Bind(R.id.btnWeiBo)
    Button mBtnWeiBo;
    @Bind(R.id.btnFacebook)
    Button mBtnFacebook;
    @Bind(R.id.btnTwitter)
    Button mBtnTwitter;
    @Bind(R.id.btnGoogle)
    Button mBtnGoogle;
    @Bind(R.id.btnWeiXinView)
    LinearLayout mBtnWeiXinView;
    @Bind(R.id.btnQQView)
    LinearLayout mBtnQQView;
    @Bind(R.id.btnWeiBoView)
    LinearLayout mBtnWeiBoView;
    @Bind(R.id.btnFacebookView)
    LinearLayout mBtnFacebookView;
    @Bind(R.id.btnTwitterView)
    LinearLayout mBtnTwitterView;
    @Bind(R.id.btnGoogleView)
    LinearLayout mBtnGoogleView;
    @Bind(R.id.textEgnoreLogin)
    TextView mEgnoreBtnLogin;

    /**
     * Handed in from outside before the view is set up; only its "pass_wx_code" extra is ever
     * read.
     */
    private Intent passedIntent;
    /**
     * Set by each start method just before its provider flow begins and never cleared. A later
     * onActivityResult is therefore routed to the most recently started provider, and while the
     * field is empty or null every result goes straight to the superclass.
     */
    private String loginType; //微信，微博，QQ等账号类型

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }

    /**
     * Must be called before initView runs, or the WeChat code in the intent is never seen. A null
     * intent simply skips that step.
     */
    public void setPassedIntent(Intent intent) {
        passedIntent = intent;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // A non-empty code starts the WeChat server login at once, before the provider rows are
        // set up. For example, an intent whose pass_wx_code is "abc" calls loginByWxCode("abc"),
        // while a missing extra does nothing.
        if (passedIntent != null) {
            String exchangeCode = passedIntent.getStringExtra("pass_wx_code");
            if (exchangeCode != null && exchangeCode.length() > 0) {
                loginByWxCode(exchangeCode);
            }
        }
        // Picks the provider set from the default locale's country. A zh_CN locale gives "CN" and
        // shows only the three domestic rows, while en_US, or a locale with no country at all,
        // takes the else branch. In the CN case the Facebook, Twitter and Google clients are never
        // created, so those fields stay null.
        if (Locale.getDefault().getCountry().equals("CN")) {
            mBtnFacebookView.setVisibility(View.GONE);
            mBtnTwitterView.setVisibility(View.GONE);
            mBtnGoogleView.setVisibility(View.GONE);
        } else {
            mBtnQQView.setVisibility(View.GONE);
            mBtnWeiXinView.setVisibility(View.GONE);
            mBtnWeiBoView.setVisibility(View.GONE);
            initFacebookSdk();
            initTwitterClient();
            initGoogleClient();
        }
    }

    /**
     * Only logs; a failed Google Play services connection neither closes the screen nor resets
     * loginType.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.generalLog.warn("AccountLoginFragment", "onConnectionFailed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the base class's automatic event registration for this fragment's onEvent
        // handlers below.
        setAutoRegisterEvent(true);
        // Removes any avatar.png left in the app's private files directory each time the fragment
        // is created. File.delete simply returns false when no such file exists.
        File headImgFile = new File(getActivity().getFilesDir(), "avatar.png");
        headImgFile.delete();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses whatever loading dialog is current once the fragment stops, such as when a
        // provider's sign-in screen comes to the front.
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Completes the click stream captured in onResume, then drops its subscription. This
        // relies on onResume having run first, since clickSubscriber is only set there. The next
        // onResume builds a fresh stream, so later taps reach a new subscriber.
        clickSubscriber.onCompleted();
        if (clickSubscription != null && !clickSubscription.isUnsubscribed()) {
            clickSubscription.unsubscribe();
            clickSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the QQ SDK instance, which exists only if startQqLogin ran at least once.
        if (tencent != null) {
            tencent.releaseResource();
            tencent = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observable.create stores the subscriber it receives in clickSubscriber when subscribe
        // runs below, so the click handlers can feed buttons in with onNext. throttleFirst passes
        // the first tap and drops the rest for one second: taps at 0, 400 and 1200 ms start a
        // login only at 0 and 1200. Results move to the main thread because every start method
        // touches views and the activity.
        clickSubscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                clickSubscriber = (Subscriber<Object>) subscriber;
            }
        }).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        // Compares by identity against the bound buttons, so only the six provider
                        // buttons start anything and any other object is ignored.
                        if (obj == mBtnWeiXin) {
                            startWeixinLogin();
                        } else if (obj == mBtnQQ) {
                            startQqLogin();
                        } else if (obj == mBtnWeiBo) {
                            startWeiboLogin();
                        } else if (obj == mBtnFacebook) {
                            startFacebookLogin();
                        } else if (obj == mBtnTwitter) {
                            startTwitterLogin();
                        } else if (obj == mBtnGoogle) {
                            startGoogleLogin();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors in the click stream are swallowed with no toast or log.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Bypasses the throttle and goes to the profile screen while personal info is still needed,
     * otherwise to the main screen. Unlike onLoginSucceeded, it does not finish the host activity.
     */
    @OnClick(R.id.textEgnoreLogin)
    void egnoreLoginOnClick() {
        Intent intent;
        if (AppSettings.getInstance().needsPersonalInfo()) {
            intent = new Intent(getActivity(), PersonalInfoActivity.class);
        } else {
            intent = new Intent(getActivity(), MainActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Each provider handler only pushes its own button into the click stream, and the login itself
     * starts in onResume's subscriber. clickSubscriber must already have been set by onResume.
     */
    @OnClick(R.id.btnWeiBo)
    void weiboOnClick() {
        clickSubscriber.onNext(mBtnWeiBo);
    }

    @OnClick(R.id.btnQQ)
    void qqOnClick() {
        clickSubscriber.onNext(mBtnQQ);
    }

    @OnClick(R.id.btnWeiXin)
    void weixinOnClick() {
        clickSubscriber.onNext(mBtnWeiXin);
    }

    @OnClick(R.id.btnTwitter)
    void twitterOnClick() {
        clickSubscriber.onNext(mBtnTwitter);
    }

    @OnClick(R.id.btnFacebook)
    void facebookOnClick() {
        clickSubscriber.onNext(mBtnFacebook);
    }

    @OnClick(R.id.btnGoogle)
    void googleOnClick() {
        clickSubscriber.onNext(mBtnGoogle);
    }

    /**
     * facebook -----------------------begin
     **/
    CallbackManager facebookCallbackManager;

    /**
     * Called only for non-CN locales. It initializes the SDK with the application context, logs
     * out any earlier session and registers a callback whose onSuccess passes the result to
     * loginByFacebookToken. Cancel and error are only logged, with no toast and no change to any
     * dialog.
     */
    public void initFacebookSdk() {
        FacebookSdk.sdkInitialize(BaseApp.getInstance());
        LoginManager.getInstance().logOut();
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        Logger.generalLog.warn("AccountLoginFragment", "facebookLogin Cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.generalLog.warn("AccountLoginFragment", "facebookLogin Error = " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.generalLog.warn("AccountLoginFragment", "facebookLogin token = " + loginResult.getAccessToken());
                        loginByFacebookToken(loginResult);
                    }
                });
    }

    /**
     * Logging out first drops any session the SDK kept before the new request for public_profile
     * and user_status. The outcome returns through onActivityResult to facebookCallbackManager.
     */
    public void startFacebookLogin() {
        loginType = "com.facebook.account";
        LoginManager.getInstance().logOut();
        List<String> permissions = Arrays.asList("public_profile", "user_status");
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
    }

    /**
     * Starts BackUpDataService with the given code in the "doAction" extra. The intent is built on
     * the application context, but getActivity() must be non-null to start the service.
     */
    private void startBackUpService(int doAction) {
        Intent intent = new Intent(MainApp.get(),
                BackUpDataService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("doAction", doAction);
        intent.putExtras(bundle);
        getActivity().startService(intent);
    }

    /**
     * Shows a loading dialog, sends the access token to AccountManager and handles the Boolean on
     * the main thread. True moves on to onLoginSucceeded with the dialog still showing, while
     * false or an error dismisses it and shows the failure toast. The Google, Twitter and WeChat
     * login methods follow the same shape.
     */
    private void loginByFacebookToken(LoginResult loginResult) {
        loadingDialog = DialogUtils.showLoadingDialog(
                getActivity(),
                getString(R.string.goto_login_page), false);
        AccountManager.getInstance().loginFacebook(loginResult.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            onLoginSucceeded();
                        } else {
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToastRes(BaseApp.getInstance(),
                                    R.string.login_unsuccessfully);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToastRes(BaseApp.getInstance(),
                                R.string.login_unsuccessfully);
                        DialogUtils.dismissDialog(loadingDialog);
                        if (Logger.enabled) {
                            Logger.seventhLog.errorWithThrowable("AccountLoginFragment", "loginByWx", throwable);
                        }
                    }
                });
    }

    /**
     * facebook -----------------------end
     **/

    /**
     * google --- begin
     **/

    private GoogleApiClient googleApiClient;

    /**
     * Same result handling as loginByFacebookToken, applied to a signed-in Google account.
     */
    private void loginByGoogleAccount(GoogleSignInAccount account) {
        loadingDialog = DialogUtils.showLoadingDialog(
                getActivity(),
                getString(R.string.goto_login_page), false);
        AccountManager.getInstance().loginGoogle(account)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            Logger.generalLog.warn("AccountLoginFragment", "loginTwitterSuccess");
                            onLoginSucceeded();
                        } else {
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToastRes(BaseApp.getInstance(),
                                    R.string.login_unsuccessfully);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToastRes(BaseApp.getInstance(),
                                R.string.login_unsuccessfully);
                        DialogUtils.dismissDialog(loadingDialog);
                        if (Logger.enabled) {
                            Logger.seventhLog.errorWithThrowable("AccountLoginFragment", "loginByWx", throwable);
                        }
                    }
                });
    }

    /**
     * A successful result passes the account to loginByGoogleAccount; its ID token was requested
     * in initGoogleClient. A failed result only dismisses the current dialog.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Logger.generalLog.warn("AccountLoginFragment",
                    "loginGoogleSuccess acctId = " + acct.getId() +
                            ", acctIdToken = " + acct.getIdToken());
            loginByGoogleAccount(acct);
        } else {
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Requests email, id and an ID token for the server client id string resource.
     * enableAutoManage ties the client's connection to the host activity and reports failures to
     * this fragment.
     */
    public void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Signs out first and launches the sign-in intent only once that call reports back, whatever
     * its status. The intent is started from the activity, and onActivityResult checks for request
     * code 9001 for this provider.
     */
    public void startGoogleLogin() {
        loginType = "com.google.account";
        Auth.GoogleSignInApi.signOut(googleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        getActivity().startActivityForResult(signInIntent, 9001);
                    }
                });
    }

    /**
     * google --- end
     **/

    /************twitter***********/

    private TwitterAuthClient twitterAuthClient;

    /**
     * Created only for non-CN locales, so startTwitterLogin needs initView to have taken that
     * branch.
     */
    public void initTwitterClient() {
        twitterAuthClient = new TwitterAuthClient();
    }

    public void startTwitterLogin() {
        loginType = "com.twitter.account";
        // Cancels any pending authorization before starting a new one. On success the session goes
        // to loginByTwitterSession, and on failure only a log line is written.
        twitterAuthClient.cancelAuthorize();
        twitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Logger.generalLog.warn("AccountLoginFragment", "twitter login success1");
                String token;
                String tokenSecret;
                token = String.valueOf(result.data.getAuthToken());
                tokenSecret = String.valueOf(result.data.getUserId());
                if (token != null && tokenSecret != null) {
                    loginByTwitterSession(result.data);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.generalLog.warn("AccountLoginFragment", "twitter login failure");
            }
        });
    }

    /**
     * Same result handling as loginByFacebookToken, applied to a Twitter session. It is reached
     * both from the authorize callback and from the session rebuilt in onActivityResult.
     */
    private void loginByTwitterSession(TwitterSession session) {
        loadingDialog = DialogUtils.showLoadingDialog(
                getActivity(),
                getString(R.string.goto_login_page), false);
        AccountManager.getInstance().loginTwitter(session)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            Logger.generalLog.warn("AccountLoginFragment", "loginTwitterSuccess");
                            onLoginSucceeded();
                        } else {
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToastRes(BaseApp.getInstance(),
                                    R.string.login_unsuccessfully);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToastRes(BaseApp.getInstance(),
                                R.string.login_unsuccessfully);
                        DialogUtils.dismissDialog(loadingDialog);
                        if (Logger.enabled) {
                            Logger.seventhLog.errorWithThrowable("AccountLoginFragment", "loginByWx", throwable);
                        }
                    }
                });
    }

    /************end twitterf***********/

    /************sina***********/

    private SsoHandler weiboSsoHandler;

    /**
     * Shows a "go to login page" dialog, builds an SsoHandler from the app key and redirect URL,
     * and starts authorization. The handler is kept in a field because onActivityResult must
     * forward the result to it.
     */
    private void startWeiboLogin() {
        loadingDialog = DialogUtils.showLoadingDialog(
                getActivity(),
                getString(R.string.goto_login_page), false);
        loginType = "com.sinaweibo.account";
        AuthInfo authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://login.example/", "");
        weiboSsoHandler = new SsoHandler(getActivity(), authInfo);
        weiboSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // After authorization completes, the first dialog is swapped for a "logging on"
                // dialog and the parsed token is sent to AccountManager. On success that dialog
                // stays up for onLoginSucceeded.
                DialogUtils.dismissDialog(loadingDialog);
                loadingDialog = DialogUtils.showLoadingDialog(
                        getActivity(),
                        getString(R.string.account_logging_on), false);
                Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                AccountManager.getInstance().loginWeibo(accessToken)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                if (success) {
                                    onLoginSucceeded();
                                } else {
                                    DialogUtils.dismissDialog(loadingDialog);
                                    ToastUtils.showToastRes(getActivity(), R.string.login_unsuccessfully);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                DialogUtils.dismissDialog(loadingDialog);
                                ToastUtils.showToastRes(getActivity(), R.string.login_unsuccessfully);
                                if (Logger.enabled) {
                                    Logger.generalLog.errorWithThrowable("AccountLoginFragment", "loginByWeibo", e);
                                }
                            }
                        });
            }

            @Override
            public void onWeiboException(WeiboException e) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToastRes(getActivity(), R.string.login_unsuccessfully);
                Logger.generalLog.errorWithThrowable("AccountLoginFragment", "onWeiboException", e);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissDialog(loadingDialog);
                //取消登录,不给提示语
            }
        });
    }

    /************end sina***********/

    /************qq***********/

    private Tencent tencent;
    /**
     * Kept in a field because onActivityResult hands it to Tencent.handleResultData.
     */
    private IUiListener qqListener;

    private void startQqLogin() {
        loadingDialog = DialogUtils.showLoadingDialog(
                getActivity(),
                getString(R.string.goto_login_page), false);
        loginType = "com.qq.account";
        // A new Tencent instance is created on every attempt and stored so onDestroy can release
        // it.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApp.getInstance());
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object obj) {
                // Only a JSONObject result is acted on, and it must carry access_token, openid and
                // expires_in. If any getString fails, the JSONException branch dismisses the
                // dialog, shows the toast and logs out of QQ. Results of any other type leave the
                // current dialog as it is.
                if (obj instanceof JSONObject) {
                    try {
                        DialogUtils.dismissDialog(loadingDialog);
                        loadingDialog = DialogUtils.showLoadingDialog(
                                getActivity(),
                                getString(R.string.account_logging_on), false);
                        AccountManager.getInstance().loginQq(((JSONObject) obj).getString("access_token"),
                                ((JSONObject) obj).getString("openid"),
                                ((JSONObject) obj).getString("expires_in"))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean success) {
                                        if (success) {
                                            onLoginSucceeded();
                                        } else {
                                            DialogUtils.dismissDialog(loadingDialog);
                                            ToastUtils.showToastRes(getActivity(), R.string.login_unsuccessfully);
                                            // A rejected or failed server login also logs out of
                                            // QQ, clearing the SDK's session along with the
                                            // dialog.
                                            tencent.logout(getActivity());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        ToastUtils.showToastRes(getActivity(), R.string.login_unsuccessfully);
                                        DialogUtils.dismissDialog(loadingDialog);
                                        if (Logger.enabled) {
                                            Logger.seventhLog.debugWithThrowable("AccountLoginFragment", "login by qq", e);
                                        }
                                        tencent.logout(getActivity());
                                    }
                                });
                    } catch (JSONException e) {
                        DialogUtils.dismissDialog(loadingDialog);
                        ToastUtils.showToastRes(getActivity(), R.string.login_unsuccessfully);
                        Logger.generalLog.errorWithThrowable("AccountLoginFragment", "login by qq", e);
                        tencent.logout(getActivity());
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                DialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToastRes(getActivity(), R.string.login_unsuccessfully);
                Logger.generalLog.error("AccountLoginFragment", "onQQException, " + uiError);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissDialog(loadingDialog);
            }
        };
        // The outcome arrives through this fragment's onActivityResult, which passes it to
        // Tencent.handleResultData with qqListener.
        tencent.login(this, "", qqListener);
    }

    /************end qq***********/

    /************weixin***********/

    private IWXAPI wxApi;

    /**
     * Shows a dialog and creates the WeChat API handle, stopping with a toast when the WeChat app
     * is not installed. Otherwise it registers the app and sends an auth request for the
     * snsapi_userinfo scope. Nothing in this class receives the reply; the only WeChat code
     * handled here is the one initView reads from the passed intent.
     */
    private void startWeixinLogin() {
        loadingDialog = DialogUtils.showLoadingDialog(
                getActivity(),
                getString(R.string.goto_login_page), false);
        loginType = "com.weixin.account";
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID", false);
        if (!wxApi.isWXAppInstalled()) {
            DialogUtils.dismissDialog(loadingDialog);
            ToastUtils.showToastRes(getBaseActivity(), R.string.login_uninstall_weixin);
            return;
        }
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ExampleCorp";
        wxApi.sendReq(req);
    }

    /**
     * The subscription is made on the io scheduler, and results are moved to the main thread
     * before the callbacks run.
     */
    private void loginByWxCode(String code) {
        // Shows a "logging on" dialog straight away, since this runs from initView with no earlier
        // dialog. Success hands that dialog to onLoginSucceeded, and failure dismisses it with a
        // toast.
        loadingDialog = DialogUtils.showLoadingDialog(
                getActivity(),
                getString(R.string.account_logging_on), false);
        AccountManager.getInstance().loginWeixin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            onLoginSucceeded();
                        } else {
                            DialogUtils.dismissDialog(loadingDialog);
                            ToastUtils.showToastRes(BaseApp.getInstance(),
                                    R.string.login_unsuccessfully);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToastRes(BaseApp.getInstance(),
                                R.string.login_unsuccessfully);
                        DialogUtils.dismissDialog(loadingDialog);
                        if (Logger.enabled) {
                            Logger.seventhLog.errorWithThrowable("AccountLoginFragment", "loginByWx", throwable);
                        }
                    }
                });
    }

    /************end weixin***********/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.generalLog.warn("AccountLoginFragment", "requestCode = " + requestCode + ", resultCode=" + resultCode);
        // Results are routed by the provider last started, not by request code. For example, after
        // startGoogleLogin, loginType is "com.google.account", so only request code 9001 with
        // RESULT_OK is acted on. If no provider has been started, the superclass handles the
        // result.
        if (TextUtils.isEmpty(loginType)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (loginType) {
            case "com.sinaweibo.account": {
                if (weiboSsoHandler != null) {
                    weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
            break;
            case "com.qq.account": {
                if (qqListener != null) {
                    Tencent.handleResultData(data, qqListener);
                }
            }
            break;
            case "com.facebook.account": {
                if (facebookCallbackManager != null) {
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
            break;
            case "com.twitter.account": {
                // Rebuilds a Twitter session from the "tk", "ts", "screen_name" and "user_id"
                // extras, with user_id defaulting to 0 when absent. data must be non-null whenever
                // the result is RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    String token = data.getStringExtra("tk");
                    String secret = data.getStringExtra("ts");
                    String name = data.getStringExtra("screen_name");
                    long userId = data.getLongExtra("user_id", 0);
                    TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret), userId, name);
                    loginByTwitterSession(session);
                    Logger.generalLog.warn("AccountLoginFragment", "userId= " + userId);
                }
            }
            break;
            case "com.google.account": {
                // Any other request code, or a cancelled sign-in, is ignored here.
                if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleGoogleSignInResult(result);
                }
            }
            break;
            // An unrecognised loginType passes the result to the superclass, just as an empty one
            // does.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Writes the bitmap as headImage.png inside the directory the event carries, replacing any
     * existing file, and stores its path once written. It always ends by posting AvatarSavedEvent, even
     * when no directory was given, which leads to onEventMainThread.
     */
    public void onEventAsync(PhotoEvent ev) {
        Bitmap cameraBitmap = ev.getBitmap();
        File headImgFile = ev.getFile();
        if (headImgFile != null) {
            File saveHeadImgFile = new File(headImgFile, "headImage.png");
            // Any earlier headImage.png is removed before the new stream opens.
            if (saveHeadImgFile.exists()) {
                saveHeadImgFile.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(saveHeadImgFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                cameraBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                AppSettings.getInstance().setHeadImagePath(saveHeadImgFile.getAbsolutePath());
            } catch (FileNotFoundException e) {
                // Only a FileNotFoundException from opening the stream lands here, and the stored
                // head image path is then left as it was.
                Logger.generalLog.error("AccountLoginFragment", e.toString());
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    Logger.generalLog.error("AccountLoginFragment", e.toString());
                }
            }
        }
        EventBus.post(new AvatarSavedEvent());
    }

    /**
     * Dismisses the dialog, shows the success toast, opens the main screen and finishes the host
     * activity. Unlike onLoginSucceeded, it never goes to the personal info screen.
     */
    public void onEventMainThread(AvatarSavedEvent ev) {
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToastRes(getActivity(), R.string.login_successfully);
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        startActivity(mainIntent);
        getBaseActivity().finishCompat();
    }

    /**
     * Starts four BackUpDataService actions, one intent each, then syncs user info on the io
     * scheduler and handles the outcome on the main thread. The loading dialog from the calling
     * login method stays up until the sync ends.
     */
    private void onLoginSucceeded() {
        startBackUpService(538313509);
        startBackUpService(538313512);
        startBackUpService(538313507);
        startBackUpService(538313513);
        Observable<Boolean> obs = UserManager.getInstance().syncUserInfo();
        obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
                AppSettings appSettings = AppSettings.getInstance();

                DialogUtils.dismissDialog(loadingDialog);

                Intent intent;
                // Makes the same screen choice as egnoreLoginOnClick, but finishes the host
                // activity afterwards so the login screen is left behind.
                if (appSettings.needsPersonalInfo()) {
                    intent = new Intent(getActivity(), PersonalInfoActivity.class);
                } else {
                    intent = new Intent(getActivity(), MainActivity.class);
                }
                startActivity(intent);
                getBaseActivity().finishCompat();
            }

            @Override
            public void onError(Throwable e) {
                DialogUtils.dismissDialog(loadingDialog);
                // A connect timeout gets its own message, while any other error shows the generic
                // failure text. Either way the user stays on this screen.
                if (e instanceof ConnectTimeoutException) {
                    ToastUtils.showToastRes(getActivity(), R.string.net_connect_time_out);
                } else {
                    ToastUtils.showToastRes(getActivity(), R.string.account_login_failed);
                }
            }

            // Navigation depends only on completion, not on the emitted values: a sync that emits
            // false and then completes still opens the next screen.
            @Override
            public void onNext(Boolean o) {

            }
        });
    }

    /**
     * Shared by all login flows. Each start or login method replaces it with a new dialog, and the
     * callbacks dismiss whichever one is current.
     */
    private Dialog loadingDialog;
    /**
     * Created in onResume and torn down in onPause. clickSubscriber is the raw subscriber captured
     * from Observable.create, and the click handlers feed it directly.
     */
    private Subscription clickSubscription;
    private Subscriber<Object> clickSubscriber;
}
