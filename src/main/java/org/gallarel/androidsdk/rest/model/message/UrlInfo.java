package org.gallarel.androidsdk.rest.model.message;

public class UrlInfo {
    public static final String ACTION_SWAN_NATIVE_LOGIN = "swan_native_login";

    public String title;
    public String description;
    public String image;
    public String url;
    public String domain;
    public String source;
    public String action;
    public String proto;

    public UrlInfo deepCopy() {
        UrlInfo copy = new UrlInfo();
        copy.title = title;
        copy.description = description;
        copy.image = image;
        copy.url = url;
        copy.domain = domain;
        copy.source = source;
        copy.action = action;
        copy.proto = proto;
        return copy;
    }
}
