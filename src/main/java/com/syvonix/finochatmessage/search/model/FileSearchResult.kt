/*
 * Describes a file search result whose type string "file" is passed to BaseSearchResult.
 */
package com.syvonix.finochatmessage.search.model

data class FileSearchResult(
    val matchedString: String?,
    val date: String = "2019/01/01"
) : BaseSearchResult("file")
