package org.gallarel.androidsdk.rest.model.message;

public class WebViewMessage extends Message {

    public String url;

    public WebViewMessage() {
        // Tags this content as m.webview.
        msgtype = "m.webview";
    }

    /**
     * Provides a deep copy of the WebViewMessage
     * @return a deep copied object.
     */
    public WebViewMessage deepCopy() {
        WebViewMessage copy = new WebViewMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        // When the source url is null, the copy's url stays null.
        if (url != null) copy.url = url;

        return copy;
    }
}
