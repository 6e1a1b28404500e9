package com.syvonix.finochat.components.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.syvonix.finochat.components.utils.HanZiComparator;
import com.syvonix.finochat.components.utils.gson.MapDeserializerDoubleAsIntFix;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    /** Search matches Chinese names by full pinyin or by initials. */
    @Test
    public void namesMatchByPinyinAndInitials() {
        assertTrue(StringExtKt.isMatched("张三丰", "zsf"));
        assertTrue(StringExtKt.isMatched("张三丰", "sanfeng"));
        assertTrue(StringExtKt.isMatched("张三丰", "三"));
        assertFalse(StringExtKt.isMatched("张三丰", "李"));
        assertFalse(StringExtKt.isMatched("张三丰", "lisi"));

        // The matched part of the name, for highlighting.
        assertEquals("三丰", StringExtKt.getMatchedString("张三丰", "sf"));
        assertEquals("三丰", StringExtKt.getMatchedString("张三丰", "sanfeng"));
        assertNull(StringExtKt.getMatchedString("张三丰", "wu"));
    }

    /** Image cache keys drop the tokens from a URL, keeping the other parameters. */
    @Test
    public void tokensAreDroppedFromUrls() {
        List<String> tokens = Arrays.asList("jwt", "access_token");
        assertEquals("https://h/media/1?w=100&h=80",
                StringExtKt.removeQueryParams("https://h/media/1?jwt=x&w=100&access_token=y&h=80", tokens));
        assertEquals("https://h/media/1", StringExtKt.removeQueryParams("https://h/media/1?jwt=x", tokens));
        assertEquals("https://h/media/1", StringExtKt.removeQueryParams("https://h/media/1", tokens));
    }

    /** The login's phone field takes 11 digits starting with 1 and then 3, 5, 6, 7, 8 or 9. */
    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19() {
        assertTrue(StringExtKt.isMobileNum("13812345678"));
        assertTrue(StringExtKt.isMobileNum("19912345678"));
        assertFalse(StringExtKt.isMobileNum("12812345678"));
        assertFalse(StringExtKt.isMobileNum("1381234567"));
        assertFalse(StringExtKt.isMobileNum("138123456789"));
        assertFalse(StringExtKt.isMobileNum(""));
    }

    /** A colour pattern that matches twice colours both matches. */
    @Test
    public void everyMatchOfAColourPatternIsColoured() {
        SpannableStringBuilder text = new SpannableContext().color(Color.RED, "ab", () -> "ab-ab");
        assertEquals(1, text.getSpans(0, 2, ForegroundColorSpan.class).length);
        assertEquals(1, text.getSpans(3, 5, ForegroundColorSpan.class).length);
    }

    @Test
    public void hanZiSortByPinyinWithSymbolsLast() {
        List<String> names = new ArrayList<>(Arrays.asList("#", "张三", "@", "李四", "Anna"));
        names.sort(new HanZiComparator());
        assertEquals(Arrays.asList("Anna", "李四", "张三", "#", "@"), names);
    }

    @Test
    public void daysSayTodayAndYesterday() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("今天", DateFormatKt.spaceFileListTsToString(context, now));
        assertEquals("昨天", DateFormatKt.spaceFileListTsToString(context, now - 86400000L));
        assertNull(DateFormatKt.spaceFileListTsToString(null, now));
    }

    /** A date a year back, on this day, shows its month and day, not "today". */
    @Test
    public void aYearOldDateIsNotToday() {
        java.util.Calendar yearAgo = java.util.Calendar.getInstance();
        yearAgo.add(java.util.Calendar.YEAR, -1);
        long ts = yearAgo.getTimeInMillis();
        assertEquals(new java.text.SimpleDateFormat("MM月dd日 ", java.util.Locale.getDefault()).format(ts),
                DateFormatKt.formatDate(ts, false, true, true, true, true, false, false, false, false, false, false));
    }

    @Test
    public void maxLengthFilterCutsTheTypedTextAndRejectsALoneSpace() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new android.text.InputFilter[]{new MaxLengthFilter(5)});
        edit.setText("abc");
        edit.append("defg");
        assertEquals("abcde", edit.getText().toString());
        edit.setText("ab");
        edit.append(" ");
        assertEquals("ab", edit.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonWholeNumbersComeBackAsLong() {
        Map<String, Object> map = new MapDeserializerDoubleAsIntFix().deserialize(
                JsonParser.parseString("{\"a\":3,\"b\":2.5,\"c\":[1.0,\"x\"],\"d\":{\"e\":true}}"), null, null);
        assertEquals(3L, map.get("a"));
        assertEquals(2.5, map.get("b"));
        assertEquals(Arrays.asList(1L, "x"), map.get("c"));
        assertEquals(true, ((Map<String, Object>) map.get("d")).get("e"));
    }
}
