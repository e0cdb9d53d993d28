// Stand-in for the Weibo SDK's RefreshTokenApi: the Weibo server is not reached, so a refresh reports that it cannot be done.
package com.sina.weibo.sdk.net.openapi;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class RefreshTokenApi {

    private RefreshTokenApi() {
    }

    public static RefreshTokenApi create(Context context) {
        return new RefreshTokenApi();
    }

    public void refreshToken(String appKey, String refreshToken, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo token refresh is not available"));
    }
}
