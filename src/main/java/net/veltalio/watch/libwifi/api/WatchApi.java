package net.veltalio.watch.libwifi.api;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

/**
 * Cloud client for account, activation and sport/sleep backup (base address: BaseApi.setBaseUrl).
 * Each call emits the response body; POST parameters are form fields, JSON arrays as their text.
 * POST /sport/add device_id, data : upload step records (SportDataSyncManager)
 * GET  /sport/get?device_id=&start=&end= : download step records
 * POST /living/add device_id, data : upload sleep records
 * GET  /living/get?device_id=&start=&end= : download sleep records
 * GET  /watch/active_status?uuid= : activation status (UserManager)
 * POST /watch/active uuid, device_type : activation code
 * POST /user/update uuid, sex, weight, height, born_time, account : body measures
 * GET  /user/info?account= : user profile (account: the signed-in account's <type>_<id>)
 * GET  /basic/get?keys=k1,k2 : stored values, e.g. avatars
 * POST /basic/set key, value : store a value
 * GET  /ad/info : advertisement
 * POST /wechat/auth uuid, r : WeChat authorisation result
 * GET  /wechat/auth_info?uuid=&r= : WeChat authorisation status
 * POST /heartbeat uuid, str_uuid, app_version, device_version : daily version report
 */
public class WatchApi extends BaseApi {

    private static volatile WatchApi instance;

    public static WatchApi getInstance() {
        if (instance == null) {
            synchronized (WatchApi.class) {
                if (instance == null) {
                    instance = new WatchApi();
                }
            }
        }
        return instance;
    }

    private WatchApi() {
    }

    public Observable<String> syncAdd(String deviceId, JSONArray data) {
        return post("/sport/add", "device_id", deviceId, "data", data);
    }

    public Observable<String> syncGet(String deviceId, long start, long end) {
        return get("/sport/get", "device_id", deviceId, "start", start, "end", end);
    }

    public Observable<String> addLivingInfo(String deviceId, JSONArray data) {
        return post("/living/add", "device_id", deviceId, "data", data);
    }

    public Observable<String> getLivingInfo(String deviceId, long start, long end) {
        return get("/living/get", "device_id", deviceId, "start", start, "end", end);
    }

    public Observable<String> getActiveStatus(String uuid) {
        return get("/watch/active_status", "uuid", uuid);
    }

    public Observable<String> watchActive(String uuid, int deviceType) {
        return post("/watch/active", "uuid", uuid, "device_type", deviceType);
    }

    public Observable<String> updateUser(String uuid, int sex, int weight, int height, long bornTime, String account) {
        return post("/user/update", "uuid", uuid, "sex", sex, "weight", weight, "height", height, "born_time", bornTime, "account", account);
    }

    public Observable<String> getUserInfo(String account) {
        return get("/user/info", "account", account);
    }

    public Observable<String> getBasicInfo(List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(key);
        }
        return get("/basic/get", "keys", sb.toString());
    }

    public Observable<String> setBasicValue(String key, String value) {
        return post("/basic/set", "key", key, "value", value);
    }

    public Observable<String> getAdInfo() {
        return get("/ad/info");
    }

    public Observable<String> fetchWeChatAuthResult(String uuid, String r) {
        return post("/wechat/auth", "uuid", uuid, "r", r);
    }

    public Observable<String> getWeChatAuthStatus(String uuid, String r) {
        return get("/wechat/auth_info", "uuid", uuid, "r", r);
    }

    public Observable<String> sendHeartbeat(String uuid, String strUUID, String appVersion, String deviceVersion) {
        return post("/heartbeat", "uuid", uuid, "str_uuid", strUUID, "app_version", appVersion, "device_version", deviceVersion);
    }
}
