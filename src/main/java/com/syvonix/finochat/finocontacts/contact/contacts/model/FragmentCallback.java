/*
 * Callback with a single hook to ask a screen to refresh.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.model;

public interface FragmentCallback {
    void onRefresh();
}
