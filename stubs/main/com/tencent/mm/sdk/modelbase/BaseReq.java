// Stand-in for the WeChat SDK's BaseReq: a request to the WeChat app, tagged with a transaction id.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    /** Writes the request into the extras of the intent sent to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putInt("type", getType());
        bundle.putString("transaction", transaction);
    }
}
