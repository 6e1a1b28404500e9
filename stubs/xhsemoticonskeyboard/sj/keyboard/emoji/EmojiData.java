// Stand-in for the emoji groups of the XhsEmoticonsKeyboard build the app uses (sj.keyboard,
// JitPack only, not on Maven Central): the built-in Unicode emoji, grouped; each group's key is
// also the name of its toolbar icon drawable.
package sj.keyboard.emoji;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EmojiData {
    private static final String[][] GROUPS = {
        {"emoji_smileys", "\uD83D\uDE00 \uD83D\uDE01 \uD83D\uDE02 \uD83D\uDE03 \uD83D\uDE04 \uD83D\uDE05 \uD83D\uDE06 \uD83D\uDE09 \uD83D\uDE0A \uD83D\uDE0B \uD83D\uDE0C \uD83D\uDE0D \uD83D\uDE0E \uD83D\uDE0F \uD83D\uDE10 \uD83D\uDE12 \uD83D\uDE13 \uD83D\uDE14 \uD83D\uDE16 \uD83D\uDE18 \uD83D\uDE1A \uD83D\uDE1C \uD83D\uDE1D \uD83D\uDE1E \uD83D\uDE20 \uD83D\uDE21 \uD83D\uDE22 \uD83D\uDE23 \uD83D\uDE24 \uD83D\uDE25"},
        {"emoji_gestures", "\uD83D\uDC4D \uD83D\uDC4E \uD83D\uDC4C \uD83D\uDC4A \u270A \u270C \uD83D\uDC4B \u270B \uD83D\uDC50 \uD83D\uDC46 \uD83D\uDC47 \uD83D\uDC49 \uD83D\uDC48 \uD83D\uDE4F \uD83D\uDC4F \uD83D\uDCAA"},
        {"emoji_symbols", "\u2764 \uD83D\uDC94 \uD83D\uDC95 \u2B50 \uD83C\uDF1F \u2728 \u26A1 \uD83D\uDD25 \uD83C\uDF89 \uD83C\uDF81 \u2615 \uD83C\uDF7A \uD83C\uDF39 \uD83C\uDF40 \u2705 \u274C"},
    };

    private EmojiData() {
    }

    /** The groups in toolbar order, each a fresh list. */
    public static Map<String, List<String>> getEmojiGroups() {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String[] group : GROUPS) {
            List<String> emojis = new ArrayList<>();
            for (String emoji : group[1].split(" ")) {
                emojis.add(emoji);
            }
            groups.put(group[0], emojis);
        }
        return groups;
    }
}
