// Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer to a request, with its error code (0: granted).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
}
