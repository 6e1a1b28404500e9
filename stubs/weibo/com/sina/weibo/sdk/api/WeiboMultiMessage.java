// Stand-in for the Weibo share SDK 4.x (com.sina.weibo.sdk), which no registry serves (Central
// has only 11.x, another API): Weibo is never installed here, so nothing is shared.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public MultiImageObject multiImageObject;
    public VideoSourceObject videoSourceObject;
}
