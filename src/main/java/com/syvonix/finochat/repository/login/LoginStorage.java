/*
 * Persists the saved HomeServerConnectionConfig entries as a single JSON string in shared
 * preferences, under a fixed module and key. Every change reads the whole list through
 * getCredentialsList, edits it in memory and writes it all back. A Gson instance with a Uri
 * adapter lets the configs' Uri fields round-trip. Entries are told apart only by their
 * credentials' user id.
 */
package com.syvonix.finochat.repository.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.finochat.components.utils.gson.UriInOut;
import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;
import com.syvonix.finochat.utils.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.gallarel.androidsdk.HomeServerConnectionConfig;

public class LoginStorage implements ILoginStorage {

    private static final String LOG_TAG = "LoginStorage";

    private static final String PREFS_MODULE_LOGIN = "PREFS_MODULE_LOGIN";
    private static final String PREFS_KEY_CONNECTION_CONFIG = "KEY_CONNECTION_CONFIG";

    private Context mContext;
    private Gson mGson;

    public LoginStorage(Context context) {
        // The application context is kept so this storage does not hold on to a shorter-lived
        // Context such as an Activity.
        mContext = context.getApplicationContext();
        GsonBuilder builder = new GsonBuilder();
        // Uri needs this custom adapter for Gson to write and read it.
        builder.registerTypeAdapter(Uri.class, new UriInOut());
        mGson = builder.create();
    }


    @Override
    public void addCredential(HomeServerConnectionConfig connectionConfig) {
        // Configs without credentials are ignored, since removal and replacement look entries up
        // by the credentials' user id.
        if (connectionConfig == null || connectionConfig.getCredentials() == null) {
            return;
        }
        ArrayList<HomeServerConnectionConfig> configs = getCredentialsList();
        // Appends without checking for an existing entry, so adding the same user twice stores two
        // entries; replaceCredentials later collapses them into one.
        configs.add(connectionConfig);

        String json = mGson.toJson(configs);
        PrefsUtils.putString(mContext, PREFS_MODULE_LOGIN, PREFS_KEY_CONNECTION_CONFIG, json);
    }

    @Override
    public void clearCredentials() {
        // Removing the key makes the next getCredentialsList return an empty list.
        PrefsUtils.remove(mContext, PREFS_MODULE_LOGIN, PREFS_KEY_CONNECTION_CONFIG);
    }

    @Override
    public ArrayList<HomeServerConnectionConfig> getCredentialsList() {
        String json = PrefsUtils.getString(mContext, PREFS_MODULE_LOGIN, PREFS_KEY_CONNECTION_CONFIG, null);

        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        // The TypeToken keeps the generic element type that erasure would otherwise lose, so Gson
        // builds HomeServerConnectionConfig objects rather than maps.
        Type typeoftype = new TypeToken<ArrayList<HomeServerConnectionConfig>>() {
        }.getType();
        return mGson.fromJson(json, typeoftype);
    }

    @Override
    public void removeCredentials(HomeServerConnectionConfig connectionConfig) {
        if (connectionConfig == null || connectionConfig.getCredentials() == null) {
            return;
        }

        ArrayList<HomeServerConnectionConfig> connectionConfigs = getCredentialsList();
        boolean removed = false;
        ArrayList<HomeServerConnectionConfig> persistConnections = new ArrayList<>();
        final String userId = connectionConfig.getCredentials().userId;
        // Every entry with the same user id is dropped, not just the first, and the list is
        // rewritten only if at least one matched.
        for (HomeServerConnectionConfig config : connectionConfigs) {

            if (TextUtils.equals(config.getCredentials().userId, userId)) {
                removed = true;
            } else {
                persistConnections.add(config);
            }
        }

        if (!removed) {
            return;
        }
        String json = mGson.toJson(persistConnections);
        PrefsUtils.putString(mContext, PREFS_MODULE_LOGIN, PREFS_KEY_CONNECTION_CONFIG, json);
    }

    @Override
    public void replaceCredentials(HomeServerConnectionConfig connectionConfig) {
        if (connectionConfig == null || connectionConfig.getCredentials() == null) {
            return;
        }

        ArrayList<HomeServerConnectionConfig> connectionConfigs = getCredentialsList();
        boolean replaced = false;
        ArrayList<HomeServerConnectionConfig> persistConnections = new ArrayList<>();
        final String userId = connectionConfig.getCredentials().userId;
        for (HomeServerConnectionConfig config : connectionConfigs) {

            // The first match is replaced in its position and later matches are dropped. For
            // example, [A1, B, A2] replaced with A3 gives [A3, B]. If nothing matches, nothing is
            // added or written.
            if (TextUtils.equals(config.getCredentials().userId, userId)) {
                if (!replaced) {
                    replaced = true;
                    persistConnections.add(connectionConfig);
                }
            } else {
                persistConnections.add(config);
            }
        }

        if (!replaced) {
            return;
        }
        String json = mGson.toJson(persistConnections);
        PrefsUtils.putString(mContext, PREFS_MODULE_LOGIN, PREFS_KEY_CONNECTION_CONFIG, json);
    }
}
