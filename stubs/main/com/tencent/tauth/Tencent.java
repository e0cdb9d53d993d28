// Stand-in for the QQ SDK's Tencent: QQ sign-in and sharing are not rebuilt; requests go to the QQ app, and a sign-in completes with the access_token/openid/expires_in extras that its result intent is handed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 10101;
    public static final int REQUEST_QQ_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final QQToken token;
    private Context context;

    private Tencent(String appId, Context context) {
        this.token = new QQToken(appId);
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("client_id", token.getAppId());
        intent.putExtra("scope", scope);
        try {
            fragment.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "No QQ app to sign in with", null));
        }
    }

    public void logout(Context context) {
    }

    public void releaseResource() {
        context = null;
    }

    /**
     * Hands a sign-in result to the listener: the access_token, openid and expires_in extras as a
     * JSONObject, or a cancel when the intent carries no token.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        if (accessToken == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("access_token", accessToken);
            response.put("openid", data.getStringExtra("openid"));
            response.put("expires_in", data.getStringExtra("expires_in"));
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return true;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        return true;
    }

    /**
     * Shares the local image named by the "imageLocalUrl" param through the QQ app.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("image/*");
        intent.putExtra("imageLocalUrl", params.getString("imageLocalUrl"));
        try {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "No QQ app to share with", null));
            }
        }
    }
}
