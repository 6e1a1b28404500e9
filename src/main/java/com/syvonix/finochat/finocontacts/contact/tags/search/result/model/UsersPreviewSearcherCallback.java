/*
 * Callback through which a search result list reports a member to remove.
 */
package com.syvonix.finochat.finocontacts.contact.tags.search.result.model;

import com.syvonix.finochat.model.tags.TagUser;

import org.jetbrains.annotations.NotNull;

public interface UsersPreviewSearcherCallback {

    void onRemove(@NotNull TagUser user);
}
