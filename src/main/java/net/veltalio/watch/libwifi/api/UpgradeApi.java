package net.veltalio.watch.libwifi.api;

import rx.Observable;

/**
 * Update server client (base address: BaseApi.setBaseUrl). Each call emits the response body.
 * GET /upgrade/firmware?type=&product=&version=&channel= : watch firmware check (OtaUpdateManager)
 * GET /upgrade/app?package=&type=&versionCode=&sdk=&channel= : app APK check (UpdateManager)
 */
public class UpgradeApi extends BaseApi {

    private static volatile UpgradeApi instance;

    public static UpgradeApi getInstance() {
        if (instance == null) {
            synchronized (UpgradeApi.class) {
                if (instance == null) {
                    instance = new UpgradeApi();
                }
            }
        }
        return instance;
    }

    private UpgradeApi() {
    }

    public Observable<String> checkUpgrade(String type, String product, String version, String channel) {
        return get("/upgrade/firmware", "type", type, "product", product, "version", version, "channel", channel);
    }

    public Observable<String> upgradeApk(String packageName, String type, int versionCode, int sdk, String channel) {
        return get("/upgrade/app", "package", packageName, "type", type, "versionCode", versionCode, "sdk", sdk, "channel", channel);
    }
}
