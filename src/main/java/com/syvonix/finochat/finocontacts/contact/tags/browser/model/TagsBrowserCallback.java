/*
 * Callback interface with a single argument-free onRefresh method.
 */
package com.syvonix.finochat.finocontacts.contact.tags.browser.model;

public interface TagsBrowserCallback {
    void onRefresh();
}
