/*
 * Orders organization users by topTime, larger first. On a tie, it orders them by the first pinyin
 * character, with '@' and '#' handled specially, and then by the full pinyin string.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter;

import com.syvonix.finochat.model.db.OrganizationUserWrapper;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class TopTimePinyinComparator implements Comparator<OrganizationUserWrapper> {
    public TopTimePinyinComparator() {}

    @Override
    public int compare(@NotNull OrganizationUserWrapper o1, @NotNull OrganizationUserWrapper o2) {
        long topTime1 = o1.user.topTime;
        long topTime2 = o2.user.topTime;
        // -1 is the default. It is returned when topTime1 is larger, and on a tie when first1 is
        // '@' or first2 is '#', unless both entries share the same special character.
        int result = -1;
        if (topTime1 < topTime2) {
            result = 1;
        } else if (topTime1 <= topTime2) {
            // Both pinyin strings must be non-empty, or charAt(0) throws.
            char first1 = o1.pinyin.charAt(0);
            char first2 = o2.pinyin.charAt(0);
            // '@' sorts before every other entry, '#' after every other entry
            if (first1 == first2 && (first1 == '@' || first1 == '#')) {
                result = 0;
            } else if (first1 != '@' && first2 != '#') {
                // Here first1 is not '@' and first2 is not '#'. If first1 is '#' or first2 is '@',
                // o1 goes after o2; otherwise plain compareTo decides, so "li" before "wang".
                if (first1 != '#' && first2 != '@') {
                    result = o1.pinyin.compareTo(o2.pinyin);
                } else {
                    result = 1;
                }
            }
            return result;
        }
        return result;
    }
}
