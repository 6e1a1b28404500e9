package com.syvonix.finochat.model.space

/** A file's tags, replacing the ones it had. */
data class TagBody(val tags: List<String>)
