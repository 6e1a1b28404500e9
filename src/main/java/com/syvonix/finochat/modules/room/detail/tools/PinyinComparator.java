/*
 * Orders member entries by first-letter key, with "@" entries first, "#" entries last, and all
 * other entries ordered by comparing their pinyin strings.
 */
package com.syvonix.finochat.modules.room.detail.tools;

import android.text.TextUtils;

import com.syvonix.finochat.modules.room.detail.model.RoomMemberWrapper;

import java.util.Comparator;

public class PinyinComparator implements Comparator<RoomMemberWrapper> {

    @Override
    public int compare(RoomMemberWrapper p1, RoomMemberWrapper p2) {
        String p1firstLetter = p1.getFirstLetter();
        String p2fitstLetter = p2.getFirstLetter();
        if (TextUtils.equals(p1firstLetter, p2fitstLetter)
                && (TextUtils.equals(p1firstLetter, "@") || TextUtils.equals(p1firstLetter, "#"))) {
            return 0;
        } else if (TextUtils.equals(p1firstLetter, "@") || TextUtils.equals(p2fitstLetter, "#")) {
            return -1;
        } else if (TextUtils.equals(p1firstLetter, "#") || TextUtils.equals(p2fitstLetter, "@")) {
            return 1;
        } else {
            // Reached only when neither key is a marker; pinyin is compared lexicographically, so
            // "li" sorts before "wang".
            return p1.getPinyin().compareTo(p2.getPinyin());
        }
    }
}
