// Stand-in for the Weibo SDK's WeiboMultiMessage: a share message of text and/or image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
