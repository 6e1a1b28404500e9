package com.syvonix.finochat.components.text;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Spells Chinese text in pinyin (lower case, no tones) for sorting and matching: each Chinese
 * character becomes its first reading, every other character stays as it is.
 */
public final class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** The pinyin of one character, or the character itself when it has none. */
    private String spell(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination ignored) {
        }
        return String.valueOf(c);
    }

    /** The whole spelling: "张三a" gives "zhangsana". */
    public String getSpelling(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            result.append(spell(text.charAt(i)));
        }
        return result.toString();
    }

    /** One letter a character: "张三a" gives "zsa", so indexes match the text's. */
    public String getSpellingPrefix(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            result.append(spell(text.charAt(i)).charAt(0));
        }
        return result.toString();
    }

    /** Each character of the text with the range (both ends included) its spelling takes in getSpelling. */
    public WordsInString getWordsInString(String text) {
        WordsInString words = new WordsInString();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            int length = spell(text.charAt(i)).length();
            words.add(new Word(String.valueOf(text.charAt(i)), start, start + length - 1));
            start += length;
        }
        return words;
    }

    public static final class WordsInString {
        private final ArrayList<Word> words = new ArrayList<>();

        void add(Word word) {
            words.add(word);
        }

        public int size() {
            return words.size();
        }

        public Word get(int index) {
            return words.get(index);
        }
    }

    public static final class Word {
        private final String word;
        private final int start;
        private final int end;

        Word(String word, int start, int end) {
            this.word = word;
            this.start = start;
            this.end = end;
        }

        public String getWord() {
            return word;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
}
