/*
 * Orders TagResult values by an uppercased sort key that CharacterParser.getSpelling produces from
 * the tag. Equal keys compare as 0, "@" is placed before and "#" after everything else, and any
 * other keys use ordinary String ordering.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.compare

import android.text.TextUtils
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.model.tags.TagResult
import java.util.Comparator

class TagResultComparator : Comparator<TagResult> {
    // "@" sorts first, "#" sorts last
    override fun compare(friend1: TagResult, friend2: TagResult): Int {
        // Keys are rebuilt for each check, and equality is tested first, so two "@" keys return 0
        // rather than -1; otherwise, for example, "APPLE" against "BANANA" gives a negative
        // result.
        return when {
            TextUtils.equals(getSortKey(friend1), getSortKey(friend2)) -> 0
            TextUtils.equals(getSortKey(friend1), "@")
                    || TextUtils.equals(getSortKey(friend2), "#") -> -1
            TextUtils.equals(getSortKey(friend1), "#")
                    || TextUtils.equals(getSortKey(friend2), "@") -> 1
            else -> getSortKey(friend1).compareTo(getSortKey(friend2))
        }
    }

    /**
     * A null tag is treated as an empty string before the spelling is taken.
     */
    private fun getSortKey(item: TagResult): String {
        val sortString = CharacterParser.getInstance().getSpelling(item.tag?: "")
        return sortString.toUpperCase()
    }
}
