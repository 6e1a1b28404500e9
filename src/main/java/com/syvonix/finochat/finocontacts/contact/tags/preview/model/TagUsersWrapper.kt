/*
 * Wraps a TagUser with the uppercase first character of the spelling of its remark, or of toFcid
 * when the remark is empty, computed once at construction.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.model

import android.text.TextUtils
import com.syvonix.finochat.components.text.CharacterParser
import com.syvonix.finochat.model.tags.TagUser

class TagUsersWrapper(var user: TagUser, var firstLetter: String = "") {

    init {
        val targetStr = if (TextUtils.isEmpty(user.remark)) {
            user.toFcid
        } else {
            user.remark
        }
        val spelling = CharacterParser.getInstance().getSpelling(targetStr)
        val first = spelling.substring(0, 1)
        // Any firstLetter passed to the constructor is overwritten here.
        firstLetter = first.toUpperCase()

    }
}
