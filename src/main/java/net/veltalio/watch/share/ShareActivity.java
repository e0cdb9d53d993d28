/*
 * An activity that shows a share screen for a sleep or step record and sends an image, or text for
 * Weibo, to Weibo, WeChat or QQ through their SDKs. onCreate builds the three SDK clients, so the
 * share methods work only after it has run. Weibo answers by sending a new intent to this
 * activity, which onNewIntent passes to the Weibo client, and that client calls onResponse to show
 * a toast. QQ answers through onActivityResult, which hands the result to the Tencent SDK.
 */
package net.veltalio.watch.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.base.BaseFragmentActivity;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.model.StepModel;
import net.veltalio.watch.model.SleepRecord;

/**
 * Implementing IWeiboHandler.Response lets the activity pass itself as the callback in
 * handleWeiboResponse.
 */
public class ShareActivity extends BaseFragmentActivity implements IWeiboHandler.Response {

    /**
     * Both clients are set in onCreate and stay null until then.
     */
    public IWXAPI wxApi;
    public IWeiboShareAPI weiboShareApi;
    Tencent tencentApi;

    private ShareNewFragment shareFragment;

    @Override
    protected BaseFragment createFragment(Intent intent) {
        // The "share_type" extra decides which model class the "data" parcelable is cast to:
        // "sleep" gives a SleepRecord and "step" gives a StepModel. TextUtils.equals also accepts
        // a null type without throwing.
        String type = intent.getStringExtra("share_type");
        if (TextUtils.equals("sleep", type))
            shareFragment = ShareNewFragment.newInstance((SleepRecord) intent.getParcelableExtra
                    ("data"), type);
        else if (TextUtils.equals("step", type))
            shareFragment = ShareNewFragment.newInstance((StepModel) intent.getParcelableExtra
                    ("data"), type);
        return shareFragment;
    }

    public void shareToWeibo(String text, String picPath) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text and image are each attached only when non-empty, so a call with text and an empty
        // path sends a text-only message.
        if (!TextUtils.isEmpty(text)) {
            TextObject textObject = new TextObject();
            textObject.text = text;
            weiboMessage.textObject = textObject;
        }

        if (!TextUtils.isEmpty(picPath)) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = picPath;
            weiboMessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as a string, serves as the transaction id of the
        // request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The result does not come back here but later through onNewIntent and onResponse.
        weiboShareApi.sendRequest(ShareActivity.this, request);
    }

    /**
     * wechatScene: target scene passed to SendMessageToWX.Req.scene
     */
    public void shareToWeChat(String text, String picPath, int wechatScene) {
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);

        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;

        // The thumbnail is a fixed 150 by 150 copy scaled with filtering, and it is made before
        // the source bitmap is recycled because scaling reads its pixels.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        // The thumbnail goes into the message as PNG bytes.
        message.thumbData = CommonUtils.bitmapToPngBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // The caller picks the target scene, so one method serves every WeChat scene.
        req.scene = wechatScene;
        wxApi.sendReq(req);
    }

    public void shareToQq(String text, String picPath) {
        final Bundle params = new Bundle();
        // image share type
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", picPath);
        // No listener is passed, so the outcome of a QQ share is not reported back to this
        // activity.
        tencentApi.shareToQQ(ShareActivity.this, params, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share request code
        if (requestCode == 10103) {
            // Only this request code is passed on to the Tencent SDK, again with no listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Weibo
        weiboShareApi = WeiboShareSDK.createWeiboAPI(ShareActivity.this, "YOUR_WEIBO_APP_KEY");
        // Registering with Weibo must happen before sendRequest or handleWeiboResponse are used.
        weiboShareApi.registerApp();
        // WeChat
        wxApi = WXAPIFactory.createWXAPI(ShareActivity.this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Tencent
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID",
                this.getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client reads the result from the intent and calls onResponse on this activity.
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Each of the three known codes shows its own toast, and any other code shows nothing.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                ToastUtils.showToastRes(ShareActivity.this, R.string.share_success);
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                ToastUtils.showToastRes(ShareActivity.this, R.string.share_cancel);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                ToastUtils.showToastRes(ShareActivity.this, R.string.share_fail);
                break;
        }
    }

}
