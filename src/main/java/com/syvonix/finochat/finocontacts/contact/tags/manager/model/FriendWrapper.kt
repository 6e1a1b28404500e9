/*
 * Wraps a TagUser so that equality and hashing depend only on toFcid, which lets duplicates
 * collapse in sets and maps.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.model

import android.text.TextUtils

import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.model.tags.TagUser

class FriendWrapper(val tagUser: TagUser) {

    override fun equals(other: Any?): Boolean {
        return other is FriendWrapper && other.tagUser.toFcid == tagUser.toFcid
    }

    override fun hashCode(): Int {
        return tagUser.toFcid!!.hashCode()
    }

    var firstLetter: String = ""
        get() {
            // Uses the remark when one is present, and falls back to toFcid otherwise.
            val txt = if (TextUtils.isEmpty(tagUser.remark)) tagUser.toFcid else tagUser.remark
            return CharacterParser.getInstance().getSpelling(txt).substring(0, 1).toUpperCase()
        }

}
