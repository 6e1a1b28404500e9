/*
 * Comparator that sorts strings by the spelling CharacterParser gives for each. Ordinary spellings
 * come first in String.compareTo order, then strings spelled "#", then strings spelled "@".
 */
package com.syvonix.finochat.components.utils;

import com.syvonix.finochat.components.text.CharacterParser;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class HanZiComparator implements Comparator<String> {
    @Override
    public int compare(@NotNull String o1, @NotNull String o2) {
        Intrinsics.checkNotNullParameter(o1, "o1");
        Intrinsics.checkNotNullParameter(o2, "o2");

        String letters1 = CharacterParser.getInstance().getSpelling(o1);
        String letters2 = CharacterParser.getInstance().getSpelling(o2);
        if (Intrinsics.areEqual(letters1, "@")) {
            // "@" sorts last, so it is greater than everything except another "@".
            return !Intrinsics.areEqual(letters2, "@") ? 1 : 0;
        } else if (Intrinsics.areEqual(letters1, "#")) {
            if (Intrinsics.areEqual(letters2, "#")) {
                return 0;
            }
            if (Intrinsics.areEqual(letters2, "@")) {
                return -1;
            }
            return 1;
        } else if (Intrinsics.areEqual(letters2, "#") || Intrinsics.areEqual(letters2, "@")) {
            // symbols sort after letters
            return -1;
        } else {
            // compareTo is case-sensitive, so uppercase spellings sort before lowercase ones.
            return letters1.compareTo(letters2);
        }
    }
}
