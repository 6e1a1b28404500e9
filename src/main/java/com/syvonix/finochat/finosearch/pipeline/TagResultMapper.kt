/*
 * Turns one contact from a search response into a TagSearchResult. The part of the contact's name
 * matched against the keyword becomes the result's first field when there is one. The two branches
 * differ only in that first argument.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.components.text.getMatchedString
import com.syvonix.finochat.finosearch.model.TagSearchResult
import com.syvonix.finochat.finosearch.rest.model.SearchContactInfo

internal class TagResultMapper(private val keyword: String) : (SearchContactInfo) -> TagSearchResult {
    override fun invoke(it: SearchContactInfo): TagSearchResult {
        // A null or empty match sends control to the keyword branch.
        val matchedString = getMatchedString(it.name, keyword)
        // Fall back to the raw keyword when nothing in the name matched
        return if (matchedString.isNullOrEmpty()) {
            TagSearchResult(keyword,
                    it.name,
                    it.tags,
                    it.fcid,
                    it.practiceNum ?: "",
                    it.phone ?: "",
                    it.email ?: "",
                    it.hotline ?: "",
                    it.matchTag
            )
        } else {
            // Same field mapping as above, with the matched part of the name in place of the
            // keyword.
            TagSearchResult(
                    matchedString,
                    it.name,
                    it.tags,
                    it.fcid,
                    it.practiceNum ?: "",
                    it.phone ?: "",
                    it.email ?: "",
                    it.hotline ?: "",
                    it.matchTag
            )
        }
    }
}
