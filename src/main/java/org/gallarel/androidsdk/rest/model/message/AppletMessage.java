package org.gallarel.androidsdk.rest.model.message;

public class AppletMessage extends Message {
    public AppletInfo info;
    public String url;

    public AppletMessage() {
        msgtype = "fc.applet";
    }
}
