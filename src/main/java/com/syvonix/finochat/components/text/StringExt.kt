/*
 * Text helpers for Chinese, English, numeric, URL and phone checks, file path parts, display
 * length, URL query strings, and spelling-based matching of two strings. The query helpers work as
 * a pair: getQueryParams parses a URL into a map, and removeQueryParams filters that map and
 * rebuilds the URL with toRequestParams. getMatchedString and isMatched compare strings through
 * CharacterParser's spelling and spelling-prefix strings, and use findAllChinese to check which
 * Chinese characters each side has.
 */
package com.syvonix.finochat.components.text

private const val REGEX_CHINESE_CHAR = "[\u4E00-\u9FA5]"

/**
 * The patterns below end in *, so an empty sequence passes isChinese, isEnglish and isNumeric.
 */
private val chinese = "$REGEX_CHINESE_CHAR*".toRegex()

private val english = "[A-Za-z]*".toRegex()

private val number = "[0-9]*".toRegex()

val urlRegex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]".toRegex()

fun CharSequence.isChinese() = this.matches(chinese)

fun CharSequence.isEnglish() = this.matches(english)

fun CharSequence.isNumeric() = this.matches(number)

fun CharSequence.isUrl() = this.matches(urlRegex)

/**
 * Each Chinese character is checked on its own, so "北京abc" is contained in "北京市". With no Chinese
 * characters the result is true.
 */
fun CharSequence.allChineseContainedInAnother(another: CharSequence): Boolean {
    val chars = findAllChinese()
    return if (chars.isEmpty()) {
        true
    } else {
        chars.all { another.contains(it) }
    }
}

/**
 * Returns one entry per Chinese character, in order, with repeats kept.
 */
fun CharSequence.findAllChinese(): List<String> {
    val result = arrayListOf<String>()
    val regex = REGEX_CHINESE_CHAR.toRegex()
    for (res in regex.findAll(this)) {
        result.add(res.value)
    }
    return result
}

/**
 * Only null or "" selects the fallback, so " " is returned unchanged.
 */
fun or(str: String?, or: String) = if (str.isNullOrEmpty()) {
    or
} else {
    str
}

/**
 * The JvmName keeps this from clashing on the JVM with the top-level or, which has the same
 * parameter types.
 */
@JvmName("orOf")
infix fun String?.or(other: String) = or(this, other)

/**
 * Matches 11 digits that start with 1 and then 3, 5, 6, 7, 8 or 9, such as "13812345678".
 */
fun CharSequence.isMobileNum() =
    !isNullOrEmpty() && "[1][356789]\\d{9}".toRegex().matches(this)


val String.fileExt: String?
    get() {
        // For "dir/a.txt" this gives "txt". For "dir/a" there is no dot, so it gives "" and then
        // null.
        val string = substringAfterLast("/").substringAfterLast(".", "")
        return if (string.isBlank()) {
            null
        } else {
            string
        }
    }

val String.fileName: String?
    get() {
        val string = substringAfterLast("/")
        return if (string.isBlank()) {
            null
        } else {
            string
        }
    }

fun CharSequence.isBlank(): Boolean {
    return all {
        it.isWhitespace()
    }
}

/**
 * Each Chinese character counts 2 and every other character counts 1, so "ab中" gives 4.
 */
fun CharSequence.contentLength(): Int {
    var char = 0
    for (index in indices) {
        char += if (subSequence(index, index + 1).isChinese()) {
            2
        } else {
            1
        }
    }
    return char
}

fun getQueryParams(url: String): Map<String, String> {
    // With no "?", the whole URL is parsed as the query. Pieces without exactly one "=" are
    // dropped, so "u?a=1&b&c=2" gives {a=1, c=2}. For a repeated key, the last value wins.
    return url.substringAfter("?", url)
        .split("&")
        .mapNotNull {
            val params = it.split("=")
            if (params.size == 2) {
                (params[0] to params[1])
            } else {
                null
            }
        }
        .toMap()
}

fun removeQueryParams(url: String, paramKeys: List<String>): String {
    val params = getQueryParams(url)
    if (params.isEmpty()) {
        return url
    }
    // The query is rebuilt from the parsed map, so malformed pieces and repeated keys do not
    // survive, even when nothing is removed.
    val prefix = url.substringBefore("?")
    val keptParams = params.filterNot { (key, _) ->
        key in paramKeys
    }
    return if (keptParams.isEmpty()) {
        prefix
    } else {
        "$prefix${keptParams.toRequestParams()}"
    }
}

/**
 * This adds ignoreCase to the usual suffix removal, so "a.JPG" with ".jpg" and true gives "a".
 */
fun String.removeSuffix(suffix: CharSequence, ignoreCase: Boolean = false): String {
    if (endsWith(suffix, ignoreCase)) {
        return substring(0, length - suffix.length)
    }
    return this
}

/**
 * {a=1, b=2} gives "?a=1&b=2". Keys and values are joined as they are.
 */
fun <T> Map<String, T>.toRequestParams(): String {
    return if (isEmpty()) {
        ""
    } else {
        entries.joinToString(prefix = "?", separator = "&") {
            "${it.key}=${it.value}"
        }
    }
}

/**
 * 获取字符串1中与字符串2相匹配的部分
 */
fun getMatchedString(str1: String?, str2: String?): String? {
    if (str1.isNullOrEmpty() || str2.isNullOrEmpty()) {
        return null
    }
    // On a case-insensitive plain match, str2 is returned as given, not str1's casing of it.
    if (str1.contains(str2, true)) {
        return str2
    }
    val thisSpellingPrefix = CharacterParser.getInstance().getSpellingPrefix(str1)
    val anotherSpellingPrefix = CharacterParser.getInstance().getSpellingPrefix(str2)
    // When the prefix string of str2 is found in that of str1, the same index range is copied from
    // str1. A result is always returned from this branch.
    var index = thisSpellingPrefix.indexOf(anotherSpellingPrefix, 0, true)
    if (index > -1) {
        val chinese1List = str1.findAllChinese()
        val chinese2List = str2.findAllChinese()
        return when {
            // If str1 has no Chinese characters, this stage gives null.
            chinese1List.isEmpty() -> return null
            chinese2List.isEmpty() -> {
                val result = StringBuilder()
                val end = index + anotherSpellingPrefix.length
                while (index < end) {
                    result.append(str1[index])
                    index++
                }
                result.toString()
            }
            str1.contains(str2) -> {
                val result = StringBuilder()
                val end = index + anotherSpellingPrefix.length
                while (index < end) {
                    result.append(str1[index])
                    index++
                }
                result.toString()
            }
            else -> null
        }
    }
    // Second stage: if str2's first character appears in str1's prefix string, the full spellings
    // are compared.
    val s2FirstChar = str2.substring(0, 1)
    if (thisSpellingPrefix.contains(s2FirstChar)) {
        val thisSelling = CharacterParser.getInstance().getSpelling(str1)
        val anotherSelling = CharacterParser.getInstance().getSpelling(str2)
        val s1WordInString = CharacterParser.getInstance().getWordsInString(str1)
        val index = thisSelling.indexOf(anotherSelling, 0, true)
        if (index > -1) {
            val chinese1List = str1.findAllChinese()
            val chinese2List = str2.findAllChinese()
            return when {
                chinese1List.isEmpty() -> return null
                chinese2List.isEmpty() -> {
                    // The range end comes from str2's length, not from the length of its spelling.
                    val end = str2.length + index - 1
                    var result: StringBuilder? = null
                    var startFixed = false
                    // 从拼音匹配起点所在的词开始，拼接覆盖匹配范围的词
                    (0 until s1WordInString.size())
                        .map { s1WordInString[it] }
                        .filter { word ->
                            if (!startFixed && word.start == index) {
                                // Collecting starts only at a word whose start equals the match
                                // index. If no word starts there, result stays null and null is
                                // returned.
                                result = StringBuilder()
                                startFixed = true
                            }
                            // After the start is fixed, every word overlapping index through end
                            // is appended.
                            startFixed && word.start <= end && word.end >= index
                        }
                        .forEach { result?.append(it.word) }
                    result?.toString()
                }
                str1.contains(str2) -> {
                    str2
                }
                else -> null
            }
        }
    }
    return null
}

/**
 * 拼音或拼音首字母相包含，且字符串2中的汉字都出现在字符串1中时视为匹配
 */
fun isMatched(str1: String?, str2: String?): Boolean {
    if (str1 != null && str2 != null) {
        // Only str1 is lowercased before its full spelling is taken. Both the plain and the
        // lowercased prefix of str2 are tried.
        val spelling = CharacterParser.getInstance().getSpelling(str1.toLowerCase())
        val spellingAnother = CharacterParser.getInstance().getSpelling(str2)
        val spellingPrefix = CharacterParser.getInstance().getSpellingPrefix(str1.toLowerCase())
        val spellingAnotherPrefix = CharacterParser.getInstance().getSpellingPrefix(str2)
        val spellingAnotherPrefixUpper = CharacterParser.getInstance().getSpellingPrefix(str2.toLowerCase())
        if ((spelling.contains(spellingAnother)
                    || spellingPrefix.contains(spellingAnotherPrefix)
                    || spellingPrefix.contains(spellingAnotherPrefixUpper))
            && str2.allChineseContainedInAnother(str1)
        ) {
            return true
        }
    }
    // A null on either side gives false.
    return false
}
