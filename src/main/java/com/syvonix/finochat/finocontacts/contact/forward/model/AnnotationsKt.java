/*
 * Holds the string tags for filter kinds and search-result kinds. The result tags match the kind
 * strings that Catalog, ContactSearchResult and MoreSearchResult pass to BaseSearchResult. The
 * chat and contact values are the same in both groups.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import org.jetbrains.annotations.NotNull;

public final class AnnotationsKt {
    @NotNull
    public static final String FILTER_TYPE_CHAT = "chat";
    @NotNull
    public static final String FILTER_TYPE_CONTACT = "contact";
    @NotNull
    public static final String FILTER_TYPE_MORE = "more";
    @NotNull
    public static final String FILTER_TYPE_NONE = "none";
    @NotNull
    public static final String RESULT_TYPE_CATALOG = "catalog";
    @NotNull
    public static final String RESULT_TYPE_CHAT = "chat";
    @NotNull
    public static final String RESULT_TYPE_CONTACT = "contact";
    @NotNull
    public static final String RESULT_TYPE_MORE = "more";
}
