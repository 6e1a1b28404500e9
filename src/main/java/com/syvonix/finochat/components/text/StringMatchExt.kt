@file:JvmName("StringMatchExtKt")

package com.syvonix.finochat.components.text

/** The extension form of getMatchedString, as FriendTagsActivity calls it. */
fun String?.getMatchedString(other: String?): String? = getMatchedString(this, other)
