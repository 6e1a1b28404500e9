package com.syvonix.finochat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** An applet link's query reaches the applet decoded and in order. */
    @Test
    public void appletLinkParametersAreDecoded() {
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("path", "pages/a b");
        expected.put("id", "7");
        assertEquals(expected, UrlParse.getUrlParams("https://h/applet/app1?path=pages%2Fa%20b&id=7&id=8"));
        assertEquals(0, UrlParse.getUrlParams("https://h/applet/app1").size());
    }

    /** Room names: line breaks are dropped, 16 characters kept; search hits are coloured wherever they are. */
    @Test
    public void roomNameFiltersAndSearchHighlight() {
        SpannableStringBuilder name = new SpannableStringBuilder();
        InputFilter[] filters = {Utils.getLengthFilter(16), Utils.getNewlineFilter()};
        name.setFilters(filters);
        name.append("产品\n讨论组");
        name.append("0123456789abcdef");
        assertEquals("产品讨论组0123456789a", name.toString());

        Spanned hit = (Spanned) Utils.highLight(0xFF3D7DE8, "Fino 与 fino", "FINO");
        ForegroundColorSpan[] spans = hit.getSpans(0, hit.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(7, hit.getSpanStart(spans[1]));
    }

    /** The work notices post to the "notice" channel, which the app makes. */
    @Test
    public void noticeChannelIsMade() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(manager.getNotificationChannel("notice"));
        NotificationUtils.addNotificationChannels(context);
        assertNotNull(manager.getNotificationChannel("notice"));
    }
}
