/*
 * Keeps the one signed-in account for the app, and creates, refreshes and clears it across several
 * sign-in providers. Each login method turns a provider token into an AccountInfo, inserts it into
 * AccountDatabase and passes it to saveAccount. For Weibo, Weixin and QQ, the login also fetches
 * the user's profile first. saveAccount holds the account in a shared field and writes its uid to
 * AppSettings. refreshAccount picks a provider-specific token refresh by the stored type string
 * and saves the new tokens the same way, and most refresh failures end in logout. The shared field
 * is guarded by synchronizing on the instance, and sign-in and sign-out events are posted outside
 * that lock.
 */
package net.veltalio.watch.lib.account;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.openapi.RefreshTokenApi;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.concurrent.TimeUnit;

import net.veltalio.watch.lib.R;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.account.database.AccountDatabase;
import net.veltalio.watch.lib.account.error.AccountException;
import net.veltalio.watch.lib.account.error.TokenException;
import net.veltalio.watch.lib.account.error.UnauthorizedException;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.account.request.AccountRequestProxy;
import net.veltalio.watch.lib.account.wrapper.AccountWrapper;
import net.veltalio.watch.lib.build.ConsentChoice;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Reached only through getInstance. Its first call builds the instance, and the constructor
 * reloads the last saved account from settings and the database.
 */
public class AccountManager extends BaseManager {
    /**
     * These are the type strings that the login methods write into the nickname field of
     * AccountInfo. refreshAccount and logout compare against these same values to choose
     * provider-specific behaviour.
     */
    public static final String[] ACCOUNT_TYPES = {
            "com.meizu.account", "com.sinaweibo.account", "com.qq.account",
            "com.weixin.account", "com.facebook.account", "com.twitter.account", "com.google.account"
            };
    /**
     * App key passed to both the Weibo token refresh and the Weibo user-info request.
     */
    private static final String WEIBO_APPID = "YOUR_WEIBO_APP_KEY";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile AccountManager instance;
    /**
     * In-memory signed-in account, or null when signed out. It is read and written only inside
     * synchronized(this) blocks.
     */
    private AccountInfo account;
    /**
     * Field initializers run before the constructor body, so the store and the request proxy
     * already exist when restoreAccount reads from them.
     */
    private AccountDatabase accountStore = AccountDatabase.getInstance(context);
    /**
     * Makes the token, Weixin and Weibo HTTP calls on its own Volley queue and emits each response
     * body as a string.
     */
    private AccountRequestProxy tokenApi = new AccountRequestProxy(context, Volley.newRequestQueue(context));

    private AccountManager() {
        restoreAccount();
    }

    /**
     * Wraps the QQ SDK's callback-based user-info request in an Observable that emits one
     * AccountInfo and then completes. Success needs a JSON object whose ret is 0. A non-zero ret,
     * an SDK error or a cancel all become an AccountException.
     */
    private Observable<AccountInfo> fetchQqUser(final Tencent tencent) {
        Observable<AccountInfo> observable = Observable.create(new Observable.OnSubscribe<AccountInfo>() {
            @Override
            public void call(final Subscriber<? super AccountInfo> subscriber) {
                new UserInfo(context, tencent.getQQToken()).getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        try {
                            // getInt throws JSONException when ret is missing, and the catch below
                            // forwards that to the subscriber as an error.
                            if (response instanceof JSONObject && ((JSONObject) response).getInt("ret") == 0) {
                                AccountInfo ar = new AccountInfo();
                                // The type string goes into the nickname field, the QQ nickname
                                // into mobile and the avatar URL into city. loginQq sets the type
                                // again afterwards.
                                ar.setNickname("com.qq.account");
                                ar.setMobile(((JSONObject) response).optString("nickname"));
                                ar.setCity(((JSONObject) response).optString("figureurl_qq_2"));
                                subscriber.onNext(ar);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new AccountException());
                                if (Logger.enabled) {
                                    Logger.fifthLog.error("AccountManager", "get qq user info: " + response);
                                }
                            }
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        subscriber.onError(new AccountException());
                    }

                    @Override
                    public void onCancel() {
                        subscriber.onError(new AccountException());
                    }
                });
            }
        });
        // If the SDK callback never fires, the subscriber receives a TimeoutException after 20
        // seconds, so loginQq cannot wait forever.
        return observable.timeout(20L, TimeUnit.SECONDS);
    }

    /**
     * Requests new tokens with the refresh token kept in the country field, parses them with
     * parseAccount, and merges them into info. The merged result is then written to the database
     * and the in-memory account.
     */
    private Observable<AccountInfo> refreshMeizuToken(final AccountInfo info) {
        return tokenApi.refreshToken(info.getCountry()).concatMap(new Func1<String, Observable<? extends AccountInfo>>() {
            @Override
            public Observable<? extends AccountInfo> call(String str) {
                AccountInfo ar;
                try {
                    ar = parseAccount(str);
                } catch (JSONException e) {
                    return Observable.error(e);
                }
                // The parsed object carries only the token fields that were present in the
                // response. The merged info is what gets stored and emitted.
                info.merge(ar);
                accountStore.updateAccount(info);
                saveAccount(info);
                return Observable.just(info);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AccountInfo>>() {
            @Override
            public Observable<? extends AccountInfo> call(Throwable throwable) {
                // Only an UnauthorizedException signs the user out. Network or parse errors are
                // re-emitted unchanged and the account is kept.
                if (throwable instanceof UnauthorizedException) {
                    ToastUtils.showToastResDuration(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                    logout();
                }
                return Observable.error(throwable);
            }
        });
    }

    /**
     * Turns the Weibo SDK's RefreshTokenApi callback into an Observable that emits the merged
     * account. Unlike the Meizu path, every failure here (JSON, SDK or otherwise) shows the toast
     * and logs out before re-emitting the error.
     */
    private Observable<AccountInfo> refreshWeiboToken(final AccountInfo info) {
        return Observable.create(new Observable.OnSubscribe<AccountInfo>() {
            @Override
            public void call(final Subscriber<? super AccountInfo> subscriber) {
                RefreshTokenApi refreshTokenApi = RefreshTokenApi.create(context);
                refreshTokenApi.refreshToken(WEIBO_APPID, info.getCountry(), new RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            AccountInfo ar = new AccountInfo();
                            // access_token is required, because getString throws when it is
                            // missing. refresh_token and expires_in are optional and fall back to
                            // an empty string and 0.
                            ar.setProvince(json.getString("access_token"));
                            ar.setCountry(json.optString("refresh_token"));
                            ar.setExpireTime(json.optLong("expires_in"));
                            info.merge(ar);
                            accountStore.updateAccount(info);
                            saveAccount(info);
                            subscriber.onNext(info);
                            subscriber.onCompleted();
                        } catch (JSONException e) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        subscriber.onError(e);
                    }
                });
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AccountInfo>>() {
            @Override
            public Observable<? extends AccountInfo> call(Throwable throwable) {

                ToastUtils.showToastResDuration(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                logout();
                if (Logger.enabled) {
                    Logger.fifthLog.debugWithThrowable("AccountManager", "refreshWeiboToken", throwable);
                }
                return Observable.error(throwable);
            }
        });
    }

    /**
     * Reads only the screen name and the large avatar URL. loginWeibo fills in the token fields
     * from the SDK token. optString yields an empty string for absent keys, so only malformed JSON
     * throws.
     */
    private AccountInfo parseWeiboUser(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        AccountInfo ar = new AccountInfo();
        ar.setMobile(json.optString("screen_name"));
        ar.setCity(json.optString("avatar_large"));
        return ar;
    }

    /**
     * Works in three stages. The first parses the new Weixin access and refresh tokens, and an
     * empty body yields null rather than an error. The second treats null as a failed refresh: it
     * shows the toast, logs out and emits null to the subscriber instead of an error; otherwise it
     * merges and saves. The last stage turns any error into toast, logout and re-emission.
     */
    private Observable<AccountInfo> refreshWxToken(final AccountInfo info) {
        return tokenApi.refreshWxAccessToken(info.getCountry()).concatMap(new Func1<String, Observable<? extends AccountInfo>>() {
            @Override
            public Observable<? extends AccountInfo> call(String data) {
                AccountInfo ar = null;
                if (data != null && data.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        ar = new AccountInfo();
                        // Both keys are required. A missing refresh_token throws here too, which
                        // reaches the error handler below and signs the user out.
                        String accessToken = json.getString("access_token");
                        String refreshToken = json.getString("refresh_token");
                        ar.setProvince(accessToken);
                        ar.setCountry(refreshToken);
                    } catch (JSONException e) {
                        return Observable.error(e);
                    }
                } else if (Logger.enabled) {
                    Logger.seventhLog.debug("AccountManager", "ResponseStr is NULL");
                }
                return Observable.just(ar);
            }
        }).concatMap(new Func1<AccountInfo, Observable<? extends AccountInfo>>() {
            @Override
            public Observable<? extends AccountInfo> call(AccountInfo ar) {
                // An empty response body reaches this branch. It ends the refresh with a null
                // item, not an error.
                if (ar == null) {
                    ToastUtils.showToastResDuration(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                    logout();
                    ar = null;
                } else {
                    info.merge(ar);
                    accountStore.updateAccount(info);
                    saveAccount(info);
                    ar = info;
                }
                return Observable.just(ar);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AccountInfo>>() {
            @Override
            public Observable<? extends AccountInfo> call(Throwable throwable) {
                ToastUtils.showToastResDuration(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                logout();
                if (Logger.enabled) {
                    Logger.seventhLog.debugWithThrowable("AccountManager", "refreshWxToken", throwable);
                }
                return Observable.error(throwable);
            }
        });
    }

    // parse accesstoken info
    private static AccountInfo parseAccount(String data) throws JSONException {
        AccountInfo ar = new AccountInfo();
        JSONObject json = new JSONObject(data);
        if (json.has("open_id"))
            ar.setEmail(json.getString("open_id"));
        if (json.has("access_token"))
            ar.setProvince(json.getString("access_token"));
        if (json.has("refresh_token"))
            ar.setCountry(json.getString("refresh_token"));
        if (json.has("expires_in"))
            ar.setExpireTime(json.getLong("expires_in"));
        return ar;
    }

    // save user info
    private void saveAccount(AccountInfo info) {
        // A null info is ignored, so callers never clear the account through this method.
        if (info == null) return;

        boolean postEvent = false;
        // The first save after a sign-out adopts info itself as the account and flags an event.
        // Later saves merge into the existing account and post nothing.
        synchronized (this) {
            if (account == null) {
                postEvent = true;
                account = info;
            } else {
                account.merge(info);
            }
            // getCurrentAccount reads this id back later and looks it up with
            // accountStore.getAccount.
            AppSettings.getSettings().setAccountId(account.getUid());
        }
        // Posted after the lock is released, so handlers do not run while holding the manager's
        // monitor.
        if (postEvent) {
            EventBus.post(new AccountWrapper(ConsentChoice.YES));
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads from both constructing it.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    //parse wx user info
    private static AccountInfo parseWxUser(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        AccountInfo ar = new AccountInfo();
        if (!json.isNull("headimgurl")) {
            ar.setCity(json.getString("headimgurl"));
        }
        if (!json.isNull("nickname")) {
            ar.setMobile(json.getString("nickname"));
        }
        if (!json.isNull("unionid")) {
            ar.setExtra(json.getString("unionid"));
        }
        return ar;
    }

    /**
     * Runs from the constructor. It loads from storage only while no account is held in memory.
     */
    private void restoreAccount() {
        synchronized (this) {
            if (account != null) return;
            account = getCurrentAccount();
        }
    }

    /**
     * Reads the database rather than the in-memory field. An id of 0 or less, such as the -1
     * written by logout, means no saved account. A positive id with no matching row calls logout
     * and returns null.
     */
    public AccountInfo getCurrentAccount() {
        AccountInfo info;
        synchronized (this) {
            int accountId = AppSettings.getSettings().getAccountId();
            info = accountId > 0 ? accountStore.getAccount(accountId) : null;
            if (accountId > 0 && info == null) {
                logout();
            }
        }
        return info;
    }

    //FB login
    public Observable<Boolean> loginFacebook(final AccessToken accessToken) {
        boolean isSuccess = false;
        if(accessToken.getToken() != null && accessToken.getUserId() != null){
            AccountInfo info = new AccountInfo();
            info.setNickname("com.facebook.account");
            info.setProvince(accessToken.getToken());
            info.setEmail(accessToken.getUserId());
            accountStore.insertAccount(info);
            saveAccount(info);
            isSuccess = true;
        }
        return Observable.just(isSuccess);
    }

    //google login
    public Observable<Boolean> loginGoogle(final GoogleSignInAccount googleAccount){
        boolean isSuccess = false;
        if(googleAccount.getIdToken() != null && googleAccount.getId() != null){
            AccountInfo googleInfo = new AccountInfo();
            googleInfo.setNickname("com.google.account");
            googleInfo.setProvince(googleAccount.getIdToken());
            googleInfo.setEmail(googleAccount.getId());
            accountStore.insertAccount(googleInfo);
            saveAccount(googleInfo);
            isSuccess = true;
        }
        return Observable.just(isSuccess);
    }

    //weibo login
    public Observable<Boolean> loginWeibo(final Oauth2AccessToken token) {
        if (token == null) {
            return Observable.just(false);
        }
        return tokenApi.getWeiboUserInfo(WEIBO_APPID, token.getToken(), token.getUid())
                .concatMap( new Func1<String, Observable<AccountInfo>>() {
                    @Override
                    public Observable<AccountInfo> call(String str) {
                        try {
                            AccountInfo accountInfo = parseWeiboUser(str);
                            return Observable.just(accountInfo);
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                })
                .concatMap(new Func1<AccountInfo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(AccountInfo info) {
                        boolean isSuccess = false;
                        if (info != null) {
                            info.setNickname("com.sinaweibo.account");
                            info.setProvince(token.getToken());
                            info.setCountry(token.getRefreshToken());
                            info.setExpireTime(token.getExpiresTime());
                            info.setEmail(token.getUid());
                            accountStore.insertAccount(info);
                            saveAccount(info);
                            isSuccess = true;
                        }
                        return Observable.just(isSuccess);
                    }
                });
    }

    //twitter login
    public Observable<Boolean> loginTwitter(TwitterSession twitterSession){
        boolean isSuccess = false;
        if(twitterSession.getAuthToken() != null && twitterSession.getUserId() > 0){
            AccountInfo twitterInfo = new AccountInfo();
            twitterInfo.setNickname("com.twitter.account");
            twitterInfo.setProvince(((TwitterAuthToken) twitterSession.getAuthToken()).token);
            twitterInfo.setEmail(twitterSession.getUserId() + "");
            accountStore.insertAccount(twitterInfo);
            saveAccount(twitterInfo);
            isSuccess = true;
        }
        return Observable.just(isSuccess);
    }

    //weixin login
    public Observable<Boolean> loginWeixin(final String code) {
        if (code == null || code.length() <= 0) {
            return Observable.just(false);
        }
        return tokenApi.getWxAccessToken(code).concatMap( new Func1<String, Observable<? extends AccountInfo>>() {
                    @Override
                    public Observable<? extends AccountInfo> call(String str) {
                        if (str == null || str.length() <= 0) {
                            return Observable.error(new AccountException());
                        }
                        AccountInfo accountInfo = null;
                        try {
                            JSONObject json = new JSONObject(str);
                            // Once access_token is present, refresh_token and openid are required
                            // as well, because getString throws for missing keys.
                            if (!json.isNull("access_token")) {
                                String accessToken = json.getString("access_token");
                                String refreshToken = json.getString("refresh_token");
                                String openId = json.getString("openid");
                                accountInfo = new AccountInfo();
                                accountInfo.setProvince(accessToken);
                                accountInfo.setCountry(refreshToken);
                                accountInfo.setEmail(openId);
                                accountInfo.setNickname("com.weixin.account");
                            } else if (!json.isNull("errcode")) {
                                return Observable.error(new AccountException());
                            }
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                        return Observable.just(accountInfo);
                    }
                })
                .concatMap(new Func1<AccountInfo, Observable<? extends Boolean>>() {
                    @Override
                    public Observable<? extends Boolean> call(final AccountInfo info) {
                        return tokenApi.getWxUserInfo(info.getProvince(), info.getEmail())
                                .concatMap(new Func1<String, Observable<? extends Boolean>>() {
                                    @Override
                                    public Observable<? extends Boolean> call(String str) {
                                        try {
                                            AccountInfo ar = parseWxUser(str);
                                            info.merge(ar);
                                            // Applied again after the merge, so the stored record
                                            // carries the Weixin type string.
                                            info.setNickname("com.weixin.account");
                                            accountStore.insertAccount(info);
                                            saveAccount(info);
                                            return Observable.just(true);
                                        } catch (JSONException e) {
                                            return Observable.error(e);
                                        }
                                    }
                                });
                    }
                });
    }

    //qq login
    public Observable<Boolean> loginQq(final String accessToken, final String openId, final String expiresIn) {
        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        if (tencent == null) {
            return Observable.error(new AccountException());
        }
        tencent.setAccessToken(accessToken, expiresIn);
        tencent.setOpenId(openId);
        return fetchQqUser(tencent).concatMap(new Func1<AccountInfo, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(AccountInfo info) {
                boolean ret = false;
                if (info != null) {
                    info.setNickname("com.qq.account");
                    info.setProvince(accessToken);
                    // expiresIn must be a decimal string, so "3600" becomes 3600. A non-numeric
                    // value throws NumberFormatException, which RxJava passes to the subscriber as
                    // an error.
                    info.setExpireTime(Long.valueOf(expiresIn));
                    info.setEmail(openId);
                    accountStore.insertAccount(info);
                    saveAccount(info);
                    ret = true;
                }
                return Observable.just(ret);
            }
        });
    }

    /**
     * A null info fails with TokenException and keeps the session. An empty refresh token, or a
     * type without a refresh path such as Facebook, Google, Twitter or QQ, shows the toast, logs
     * out and fails with TokenException.
     */
    public Observable<AccountInfo> refreshAccount(final AccountInfo info) {
        if (info == null) {
            return Observable.error(new TokenException());
        }
        if (TextUtils.isEmpty(info.getCountry())) {
            ToastUtils.showToastResDuration(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
            logout();
            return Observable.error(new TokenException());
        }
        String type = info.getNickname();
        switch (type) {
            case "com.weixin.account":
                return refreshWxToken(info);
            case "com.sinaweibo.account":
                return refreshWeiboToken(info);
            case "com.meizu.account":
                return refreshMeizuToken(info);
            default:
                ToastUtils.showToastResDuration(context, R.string.account_invalid_refresh_token, Toast.LENGTH_LONG);
                logout();
                return Observable.error(new TokenException());
        }
    }

    /**
     * Does nothing when no account is held, so repeated calls post only one sign-out event.
     * Facebook accounts are also logged out of the Facebook LoginManager, and the SDK is
     * initialized first if it is not ready.
     */
    public void logout() {
        boolean postEvent = false;
        synchronized (this) {
            if (account != null) {
                postEvent = true;
                if (TextUtils.equals(account.getNickname(), "com.facebook.account")) {
                    if (!FacebookSdk.isInitialized()) {
                        FacebookSdk.sdkInitialize(context);
                    }
                    LoginManager.getInstance().logOut();
                } else if (TextUtils.equals(account.getNickname(), "com.google.account")) {
                }

                // Clearing the stored id to -1 makes getCurrentAccount return null from now on,
                // rather than reloading the old row.
                account = null;
                AppSettings.getSettings().setAccountId(-1);
            }
        }
        if (postEvent) {
            // Posted outside the lock, and only when an account was actually cleared.
            EventBus.post(new AccountWrapper(ConsentChoice.NO));
        }
    }

    /**
     * Returns the in-memory account, which may be null. Unlike getCurrentAccount, it never touches
     * the database or triggers logout.
     */
    public AccountInfo getAccount() {
        synchronized (this) {
            return account;
        }
    }
}
