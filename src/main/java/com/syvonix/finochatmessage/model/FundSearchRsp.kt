/*
 * Holds the matching Fund entries as content, a non-null list that may be empty.
 */
package com.syvonix.finochatmessage.model

data class FundSearchRsp (
    val content: List<Fund>
)
