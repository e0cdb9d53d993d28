// Stand-in for the Weibo SDK's ImageObject: the image file of a Weibo share message.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
