/*
 * Base holder for search result rows. Each subclass casts the BaseSearchResult it receives in bind
 * to its own type, and bind also gets the adapter position. A single static Highlighter, reachable
 * as Companion, colours keyword matches inside a TextView and is shared by all subclasses.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class SearchResultViewHolder extends RecyclerView.ViewHolder {

    public static final Highlighter Companion = new Highlighter(null);

    public SearchResultViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }

    /**
     * Position lets a subclass vary a row by its place in the list, as the catalog row does by
     * hiding its divider at position 0.
     */
    public abstract void bind(@NotNull BaseSearchResult searchResult, int position);

    public static final class Highlighter {

        private Highlighter() {
        }

        public Highlighter(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Applies the span to each found occurrence of keyText in text and shows the result. When
         * nothing matches, the plain string is shown without spans.
         */
        public final void highlightKeyword(@NotNull String text, @NotNull String keyText, @NotNull TextView textView, @NotNull ForegroundColorSpan span) {
            Intrinsics.checkParameterIsNotNull(text, "str");
            Intrinsics.checkParameterIsNotNull(keyText, "keyText");
            Intrinsics.checkParameterIsNotNull(textView, "textView");
            Intrinsics.checkParameterIsNotNull(span, "span");

            // Case-insensitive search: "an" in "Banana" is found at 1, then searching again from 2
            // finds 3. Restarting at start + 1 also lets matches overlap, so "aa" in "aaa" is
            // found at 0 and 1.
            int start = StringsKt.indexOf((CharSequence) text, keyText, 0, true);
            if (start > -1) {
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                while (start > -1) {
                    // A new span is created for each match because setting the same span object
                    // again moves it rather than adding a second range.
                    sb.setSpan(new ForegroundColorSpan(span.getForegroundColor()), start, keyText.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = StringsKt.indexOf((CharSequence) text, keyText, start + 1, true);
                }

                textView.setText(sb);
            } else {
                textView.setText(text);
            }
        }
    }
}
