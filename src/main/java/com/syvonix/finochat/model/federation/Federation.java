/*
 * Gson-mapped entry with domain, host and name strings, each read from the JSON key of the same
 * name.
 */
package com.syvonix.finochat.model.federation;

import com.google.gson.annotations.SerializedName;

public class Federation {

    @SerializedName("domain")
    public String domain;
    @SerializedName("host")
    public String host;
    @SerializedName("name")
    public String name;
}
