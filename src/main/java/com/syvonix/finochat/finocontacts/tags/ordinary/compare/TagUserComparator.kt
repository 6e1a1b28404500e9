/*
 * Orders TagUser values by a key that CharacterParser.getSpelling produces from the remark, or
 * from toFcid when the remark is empty. The lowercase key is compared with the same rule as for
 * tags: equal keys give 0, "@" goes first, "#" goes last, and other keys use String ordering.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.compare

import android.text.TextUtils
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.model.tags.TagUser
import java.util.Comparator

class TagUserComparator : Comparator<TagUser> {
    // "@" sorts first, "#" sorts last
    override fun compare(friend1: TagUser, friend2: TagUser): Int {
        return when {
            // For example, a user whose key is "@" sorts before any user whose key differs from
            // it.
            TextUtils.equals(getSortKey(friend1), getSortKey(friend2)) -> 0
            TextUtils.equals(getSortKey(friend1), "@")
                    || TextUtils.equals(getSortKey(friend2), "#") -> -1
            TextUtils.equals(getSortKey(friend1), "#")
                    || TextUtils.equals(getSortKey(friend2), "@") -> 1
            else -> getSortKey(friend1).compareTo(getSortKey(friend2))
        }
    }

    private fun getSortKey(friend: TagUser): String {
        // TextUtils.isEmpty treats both a null and an empty remark as absent, so toFcid is used in
        // either case.
        val tag = when {
            TextUtils.isEmpty(friend.remark) -> friend.toFcid
            else -> friend.remark
        }
        // The key is lowercased before the spelling is taken; if both remark and toFcid are null,
        // the !! throws a NullPointerException.
        return CharacterParser.getInstance().getSpelling(tag!!.toLowerCase())
    }
}
