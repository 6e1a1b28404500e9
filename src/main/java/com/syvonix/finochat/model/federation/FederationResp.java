/*
 * Gson wrapper whose "config" JSON array deserializes into a list of Federation entries.
 */
package com.syvonix.finochat.model.federation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FederationResp {

    @SerializedName("config")
    public ArrayList<Federation> config;
}
