package org.gallarel.androidsdk.rest.model.message;

/** A picture with a title and a description, linking to url. */
public class ImageTextInfo {
    public String image;
    public String title;
    public String desc;
    public String url;
}
