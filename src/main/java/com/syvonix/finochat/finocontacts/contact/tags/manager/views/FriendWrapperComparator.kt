/*
 * Orders FriendWrapper entries by firstLetter for the grouped member list. "@" sorts before every
 * other letter, "#" sorts after every other letter, and all other values use plain string
 * comparison.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.views

import android.text.TextUtils

import com.syvonix.finochat.finocontacts.contact.tags.manager.model.FriendWrapper

internal object FriendWrapperComparator : Comparator<FriendWrapper> {
    override fun compare(o1: FriendWrapper, o2: FriendWrapper): Int {
        if (TextUtils.equals(o1.firstLetter, o2.firstLetter)) {
            return 0
        } else if (TextUtils.equals(o1.firstLetter, "@")
                || TextUtils.equals(o2.firstLetter, "#")) {
            return -1
        } else if (TextUtils.equals(o1.firstLetter, "#")
                || TextUtils.equals(o2.firstLetter, "@")) {
            return 1
        } else {
            // Example: "A" against "C" gives a negative result, so a mixed list sorts as "@", "A",
            // "C", "#".
            return o1.firstLetter.compareTo(o2.firstLetter)
        }
    }
}
