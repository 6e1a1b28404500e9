package com.syvonix.finochatmessage.model.knowledge

/**
 * One knowledge answer as the search list shows it and the room sends or forwards it: the
 * standard question as title, its author, the answer text, a thumbnail and the detail page url.
 */
data class Answer(
    val title: String,
    val nickname: String,
    val description: String,
    val thumbnail: String,
    val url: String?
)
