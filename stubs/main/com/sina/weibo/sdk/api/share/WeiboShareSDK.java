// Stand-in for the Weibo SDK's WeiboShareSDK: share requests go to the Weibo app as an ACTION_SEND intent; its answer comes back as an intent with errCode/errMsg/transaction extras.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi(context, appKey);
    }

    private static class ShareApi implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareApi(Context context, String appKey) {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            if (!registered || !(request instanceof SendMultiMessageToWeiboRequest)) {
                return false;
            }
            WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("appKey", appKey);
            intent.putExtra("callerPackage", context.getPackageName());
            intent.putExtra("transaction", request.transaction);
            intent.setType("text/plain");
            if (message != null && message.textObject != null) {
                intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
            }
            if (message != null && message.imageObject != null) {
                intent.setType("image/*");
                intent.putExtra("imagePath", message.imageObject.imagePath);
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra("errCode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("errCode", 0);
            response.errMsg = intent.getStringExtra("errMsg");
            response.transaction = intent.getStringExtra("transaction");
            handler.onResponse(response);
            return true;
        }
    }
}
