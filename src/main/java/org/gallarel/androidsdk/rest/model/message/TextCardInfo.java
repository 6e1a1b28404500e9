/*
 * Plain data for a text card (title, desc, url and button text), filled in by Gson.
 */
package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.annotations.SerializedName;

public class TextCardInfo {
    public String title;

    public String desc;

    public String url;

    @SerializedName("btnText")
    public String btnText;
}
