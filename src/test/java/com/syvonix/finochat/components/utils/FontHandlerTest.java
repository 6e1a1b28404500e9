package com.syvonix.finochat.components.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import io.noties.markwon.Markwon;
import io.noties.markwon.html.HtmlPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontHandlerTest {

    private static Spanned render(String markdown) {
        Markwon markwon = Markwon.builder(RuntimeEnvironment.getApplication())
                .usePlugin(HtmlPlugin.create(plugin -> plugin.addHandler(new FontHandler())))
                .build();
        return (Spanned) markwon.toMarkdown(markdown);
    }

    /** A font tag colours and sizes its text: each size step from 3 scales by a seventh. */
    @Test
    public void fontTagsColourAndSizeTheirText() {
        Spanned text = render("a <font color=\"#ff0000\" size=\"5\">red</font> b");
        int start = text.toString().indexOf("red");
        ForegroundColorSpan[] colours = text.getSpans(start, start + 3, ForegroundColorSpan.class);
        RelativeSizeSpan[] sizes = text.getSpans(start, start + 3, RelativeSizeSpan.class);
        assertEquals(1, colours.length);
        assertEquals(Color.RED, colours[0].getForegroundColor());
        assertEquals(start, text.getSpanStart(colours[0]));
        assertEquals(start + 3, text.getSpanEnd(colours[0]));
        assertEquals(1 + 2 / 7f, sizes[0].getSizeChange(), 0.001f);

        // A bad colour skips the size too.
        Spanned bad = render("<font color=\"reddish\" size=\"5\">x</font>");
        assertEquals(0, bad.getSpans(0, bad.length(), RelativeSizeSpan.class).length);
    }
}
