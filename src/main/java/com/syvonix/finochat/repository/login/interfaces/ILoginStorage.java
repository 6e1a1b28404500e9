/*
 * Storage contract for HomeServerConnectionConfig credentials: add one, replace, list all, remove
 * one or clear everything.
 */
package com.syvonix.finochat.repository.login.interfaces;

import java.util.List;

import org.gallarel.androidsdk.HomeServerConnectionConfig;

public interface ILoginStorage {

    void addCredential(HomeServerConnectionConfig credential);

    void replaceCredentials(HomeServerConnectionConfig credential);

    List<HomeServerConnectionConfig> getCredentialsList();

    void clearCredentials();

    void removeCredentials(HomeServerConnectionConfig credential);

}
