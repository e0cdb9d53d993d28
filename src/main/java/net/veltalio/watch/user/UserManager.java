/*
 * Wraps WatchApi calls for the signed-in user in RxJava Observables that turn the JSON replies
 * into booleans or strings, and copy profile, avatar, advert and activation data into AppSettings,
 * local files or the activeCode field. Callers must subscribe to what most methods return, while
 * refreshAdvertisement and reportVersionOncePerDay subscribe themselves on the io scheduler and
 * ignore errors. Profile sync, avatar upload and avatar download all address server data by
 * accountKey, so they reach the same record for the current account. syncUserInfo chains into
 * loadAvatar, so one profile refresh also refreshes the stored avatar.
 */
package net.veltalio.watch.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.veltalio.watch.lib.account.AccountManager;
import net.veltalio.watch.lib.account.model.AccountInfo;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.libwifi.api.WatchApi;
import net.veltalio.watch.main.MainApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserManager extends BaseManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile UserManager instance;
    private WatchApi api;

    private static final boolean debug = Logger.enabled;
    private static final String logTag = "c";

    /**
     * Appended to accountKey to form the one server key that uploadAvatar writes and loadAvatar
     * reads, e.g. "<type>_<id>_user_avatar".
     */
    private static String avatarSuffix = "_user_avatar";

    // 激活码，由 fetchActiveCode 获取。
    private byte[] activeCode;

    private UserManager() {
        api = WatchApi.getInstance();
        activeCode = null;
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                // The second null check under the lock stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public Observable<Boolean> loadAvatar(final Context context, final AccountInfo account) {
        // With a null account, accountKey returns null and Java string concatenation yields the
        // key "null_user_avatar".
        final String key = accountKey(account) + avatarSuffix;
        ArrayList<String> keys = new ArrayList<String>(1);
        keys.add(key);
        return api.getBasicInfo(keys).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                try {
                    JSONArray array = new JSONArray(s);
                    // The reply is a JSON array whose first object maps the requested key to a
                    // Base64 string. An empty array, a missing key or malformed JSON leaves the
                    // saved avatar untouched, and true is still emitted, so true means the request
                    // finished, not that an avatar was found.
                    if (array.length() > 0) {
                        String base64str = array.getJSONObject(0).getString(key);
                        // An empty value or the literal text "null" means no avatar is stored, so
                        // nothing is decoded or saved.
                        if (!TextUtils.isEmpty(base64str) && !TextUtils.equals("null", base64str)) {
                            // Flag 0 is Base64.DEFAULT, the same flag uploadAvatar encodes with.
                            byte[] avatarData = Base64.decode(base64str, 0);
                            Bitmap avatar = BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);
                            CommonUtils.saveAvatar(context, avatar);
                        }
                    }
                } catch (JSONException e) {
                }
                return Observable.just(true);
            }
        });
    }

    /**
     * Emits the server's "ret" string for the device. A reply that is not JSON or lacks "ret" is
     * reported as "active".
     */
    public Observable<String> queryStatus(String strUUID) {
        return api.getActiveStatus(strUUID).concatMap(new Func1<String, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    return Observable.just(jsonObject.getString("ret"));
                } catch (JSONException e) {
                    return Observable.just("active");
                }
            }
        });
    }

    /**
     * On success, decodes result.activecode into the shared activeCode field and emits true. A
     * malformed reply emits false and keeps any earlier code.
     */
    public Observable<Boolean> fetchActiveCode(String strUUID, int deviceType) {
        return api.watchActive(strUUID, deviceType).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getJSONObject("result").getString("activecode");
                    activeCode = Base64.decode(result, 0);
                    return Observable.just(true);
                } catch (JSONException e) {
                    return Observable.just(false);
                }
            }
        });
    }

    /*
     * 修改“身高”，“体重”，“性别”，“出生年月”。
     * 返回：Boolean，解析JSONObject参数“result”。
     */
    public Observable<Boolean> submitMeasure(String strUUID, int sex_male0female1, int weight, int height, long born_time) {
        // The current account's key is sent along with the measures. A reply that fails to parse
        // reaches subscribers as onError rather than as false, unlike the other methods here, so
        // subscribers need an error handler.
        return api.updateUser(strUUID, sex_male0female1, weight, height, born_time, accountKey(AccountManager.getInstance().getAccount())).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean ret = jsonObject.getBoolean("result");
                    return Observable.just(ret);
                } catch (JSONException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Emits the "result" string only when "status" is true. A false status or a malformed reply
     * emits a null item, which subscribers must handle.
     */
    public Observable<String> queryResult(String strUUID, String r) {
        return api.fetchWeChatAuthResult(strUUID, r).concatMap(new Func1<String, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        String result = jsonObject.getString("result");
                        return Observable.just(result);
                    } else {
                        return Observable.just(null);
                    }
                } catch (JSONException e) {
                    return Observable.just(null);
                }
            }
        });
    }

    /**
     * Scaling, PNG encoding and Base64 encoding run at once on the calling thread; only the upload
     * itself waits for a subscriber.
     */
    public Observable<Boolean> uploadAvatar(AccountInfo account, Bitmap avatar) {
        final String key = accountKey(account) + avatarSuffix;

        Bitmap localBitmap = CommonUtils.scaleBitmapToFit(avatar, 300.0f, 300.0f);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        localBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] avatarData = baos.toByteArray();
        // Writes under the same key and Base64 flag that loadAvatar reads with, and emits true
        // whatever the server replies.
        return api.setBasicValue(key, Base64.encodeToString(avatarData, 0)).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                return Observable.just(true);
            }
        });
    }

    /**
     * Fire-and-forget: the chain runs on the io scheduler, its Boolean results are discarded and
     * errors go to an empty handler.
     */
    public void refreshAdvertisement(final Context context) {
        api.getAdInfo().concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String adurl = jsonObject.getString("adurl");
                    String imgurl = jsonObject.getString("adpic");

                    // The click-through URL is stored after every successful parse, even when the
                    // picture has not changed.
                    AppSettings.getInstance().setAdUrl(adurl);

                    // True is passed on only for a non-empty picture URL that differs from the
                    // stored one, so an unchanged picture is not downloaded again.
                    if (!TextUtils.isEmpty(imgurl) && !TextUtils.equals(imgurl, AppSettings.getInstance().getAdPicUrl())) {
                        AppSettings.getInstance().setAdPicUrl(imgurl);
                        return Observable.just(true);
                    } else {
                        return Observable.just(false);
                    }
                } catch (JSONException e) {
                    return Observable.just(false);
                }
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                boolean result = false;
                if (aBoolean) {
                    String cacheURI = AppSettings.getInstance().getAdPicUrl();
                    if (!TextUtils.isEmpty(cacheURI)) {
                        // ImageLoader downloads asynchronously. A result of true here means the
                        // download started, and the bitmap is saved later in onLoadingComplete.
                        ImageLoader.getInstance().loadImage(cacheURI, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    CommonUtils.saveAdImage(context, bitmap);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason reason) {
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                        result = true;
                    }
                }
                return Observable.just(result);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    // 先查询状态，再获取结果。
    public Observable<String> verifyAndRetry(final String strUUID, final String r) {

        // For each status item emitted, including null from an unparsable reply, queryResult then
        // runs with the same uuid and code, so the final item is queryResult's string or null.
        return api.getWeChatAuthStatus(strUUID, r).concatMap(new Func1<String, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    return Observable.just(jsonObject.getString("status"));
                } catch (JSONException e) {
                    return Observable.just(null);
                }
            }
        }).concatMap(new Func1<String, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(String s) {
                return queryResult(strUUID, r);
            }
        });
    }

    /**
     * The first stage emits true even when parsing fails, so the avatar step below runs after
     * every reply.
     */
    public Observable<Boolean> syncUserInfo() {
        return api.getUserInfo(accountKey(AccountManager.getInstance().getAccount())).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {

                try {

                    Logger.generalLog.warn(logTag, "getUserInfo() s:" + s);

                    // All five fields are read before any setter runs, so a missing field throws
                    // before AppSettings changes and leaves the stored profile as it was.
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                    String nickname = jsonObject.getString("nickname");
                    // Nicknames are cut to 16 characters; e.g. a 20-character name keeps its first
                    // 16.
                    if (!TextUtils.isEmpty(nickname) && nickname.length() > 16) {
                        nickname = nickname.substring(0, 16);
                    }
                    int int_height = jsonObject.getInt("height");
                    float int_weight = jsonObject.getInt("weight");
                    int sex = jsonObject.getInt("sex");
                    long born_time = jsonObject.getLong("born_time");

                    AppSettings.getInstance().setNickname(nickname);
                    AppSettings.getInstance().setHeight(int_height);
                    AppSettings.getInstance().setWeight((int) int_weight);
                    AppSettings.getInstance().setSex(sex);
                    AppSettings.getInstance().setBornTime(born_time);

                    return Observable.just(true);
                } catch (JSONException e) {
                    return Observable.just(true);
                }
            }
        }).concatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Boolean aBoolean) {
                // The account is looked up again at this point. If it was cleared during the
                // request, the avatar step is skipped and true is emitted.
                AccountInfo info = AccountManager.getInstance().getAccount();
                if (info != null) {
                    // 同步头像
                    return loadAvatar(MainApp.get(), info);
                }
                return Observable.just(true);
            }
        });
    }

    /**
     * Returns the field itself, not a copy; it stays null until a fetchActiveCode call succeeds.
     */
    public byte[] getActiveCode() { return activeCode; }

    /** The account's "<type>_<id>", which profiles are kept under and the avatar key starts with; null without an account. */
    private static String accountKey(AccountInfo account) {
        if (account == null) {
            return null;
        }
        if ("com.weixin.account".equals(account.getNickname())) {
            return account.getNickname() + "_" + account.getExtra();
        }
        return account.getNickname() + "_" + account.getEmail();
    }

    /**
     * Skips the heartbeat when a successful report is already recorded for today. The time is
     * stored only on a true result, so a failed report is sent again on the next call.
     */
    public void reportVersionOncePerDay() {

        // Calendar.getInstance uses the default time zone, so "same day" means before local
        // midnight.
        Calendar now = Calendar.getInstance();
        long lastReportTime = AppSettings.getInstance().getLastReportTime();
        Calendar last = new GregorianCalendar();
        last.setTimeInMillis(lastReportTime);

        // Report once a day!
        if (now.get(Calendar.YEAR) == last.get(Calendar.YEAR) &&
                now.get(Calendar.MONTH) == last.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) == last.get(Calendar.DAY_OF_MONTH)) {
            return;
        }

        String strUUID = AppSettings.getInstance().getStrUUID();
        String uuid = AppSettings.getInstance().getUUID();

        // Both device identifiers are required; without either, nothing is sent and no time is
        // stored.
        if (TextUtils.isEmpty(strUUID) || TextUtils.isEmpty(uuid)) {
            return;
        }

        String appVersion = CommonUtils.getAppVersionName(context);
        String versionName = AppSettings.getInstance().getDeviceVersion();
        // Dots are inserted from the end backwards so that earlier positions stay valid. For
        // example, "010203" takes an insert at i=4 and then at i=2, giving "01.02.03" and then
        // "V01.02.03". An odd length such as "10203" gives "V102.03", and a null device version is
        // sent as an empty string.
        StringBuffer sb = versionName != null ? new StringBuffer(versionName) : new StringBuffer();
        if (versionName != null) {
            // 每两位数字之间插入“.”，并加上前缀“V”
            for (int i = versionName.length(); i > 1; i = i - 2) {
                if (i != versionName.length()) {
                    sb.insert(i, '.');
                }
            }
            sb.insert(0, 'V');
        }
        versionName = sb.toString();

        api.sendHeartbeat(uuid, strUUID,
                appVersion, versionName).concatMap(new Func1<String, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optBoolean gives false when "result" is absent, so only an explicit true
                    // counts as success.
                    return Observable.just(jsonObject.optBoolean("result"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Observable.just(false);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean bool) {
                if (bool) {
                    // The day stamp moves only here, so an error or a false reply keeps today's
                    // report pending.
                    AppSettings.getInstance().setLastReportTime(System.currentTimeMillis());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }
}
