// Stand-in for the WeChat SDK's SendMessageToWX: a share request with its message and target scene.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            // The WeChat SDK writes these fields under prefixed keys through its message builder;
            // this stub writes plain key names.
            bundle.putInt("scene", scene);
            if (message != null) {
                bundle.putString("title", message.title);
                bundle.putString("description", message.description);
                bundle.putByteArray("thumbData", message.thumbData);
                if (message.mediaObject != null) {
                    message.mediaObject.serialize(bundle);
                }
            }
        }
    }
}
