// Stand-in for the Weibo SDK's IWeiboHandler: receives the Weibo app's responses.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
