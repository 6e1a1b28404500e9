package com.syvonix.finochat.model.share

import com.google.gson.JsonObject

/** A message shared in from outside, as its event content. */
data class SharedMessageContent(val content: JsonObject?)
