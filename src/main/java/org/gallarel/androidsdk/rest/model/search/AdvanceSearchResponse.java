/*
 * Top-level advanced search response, holding its per-category results.
 */
package org.gallarel.androidsdk.rest.model.search;

public class AdvanceSearchResponse {
    public AdvanceSearchCategories searchCategories;
}
