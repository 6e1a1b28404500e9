/*
 * Markwon HTML tag handler for font tags. It sets a foreground color span from the color attribute
 * and a relative size span from the size attribute, both covering the tag's start to end range.
 * Parse failures are printed and end the handler, so a bad color also skips the size span.
 */
package com.syvonix.finochat.components.utils;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.Collection;

import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.TagHandler;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class FontHandler extends TagHandler {
    @Override
    public void handle(@NotNull MarkwonVisitor visitor, @NotNull MarkwonHtmlRenderer renderer, @NotNull HtmlTag tag) {
        Intrinsics.checkNotNullParameter(visitor, "visitor");
        Intrinsics.checkNotNullParameter(renderer, "renderer");
        Intrinsics.checkNotNullParameter(tag, "tag");

        try {
            String colorStr = (String)tag.attributes().get("color");
            CharSequence colorText = (CharSequence)colorStr;
            boolean colorEmpty;
            if (colorText != null && colorText.length() != 0) {
                colorEmpty = false;
            } else {
                colorEmpty = true;
            }

            // An absent or empty color attribute leaves the text color unchanged.
            if (!colorEmpty) {
                int color = Color.parseColor(colorStr);
                visitor.builder().setSpan(new ForegroundColorSpan(color), tag.start(), tag.end());
            }

            // A missing size counts as 3, which yields scale 1.0, a span that keeps the size as it
            // is.
            colorStr = (String)tag.attributes().get("size");
            if (colorStr == null) {
                colorStr = "3";
            }

            int fontSize = Integer.parseInt(colorStr);
            // each step away from the default size 3 changes the scale by 1/7
            float scale = 1.0F + 0.14285715F * (float)(fontSize - 3);
            // Size 5 scales the text by about 1.29 and size 1 by about 0.71.
            visitor.builder().setSpan(new RelativeSizeSpan(scale), tag.start(), tag.end());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    @NotNull
    public Collection<String> supportedTags() {
        return CollectionsKt.listOf(new String[]{"font"});
    }
}
