/*
 * Base holder for every search result row. Subclasses bind one result at a given position, and may
 * colour occurrences of search text in a TextView through two helpers. Both helpers search
 * case-insensitively and put a foreground span in the theme's normal colour on each match. They
 * then set the spanned text on the view.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;
import com.syvonix.utility.utils.ResourceKt;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.text.StringsKt;

public abstract class SearchResultViewHolder extends RecyclerView.ViewHolder {

    public SearchResultViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    /**
     * The position lets a subclass vary by its place in the list, as the catalog divider does.
     */
    public abstract void bind(@NotNull BaseSearchResult searchResult, int position);

    // Colors every case-insensitive occurrence of key in text.
    protected final void highlight(@NotNull String text, @NotNull String key, @NotNull TextView textView) {
        int color = ResourceKt.attrColor(itemView.getContext(), R.attr.TP_color_normal);

        int startIndex = StringsKt.indexOf((CharSequence) text, key, 0, true) ;
        SpannableString spannableString = new SpannableString(text);
        // The empty-key check matters: an empty key matches at every index with endIndex equal to
        // startIndex, so the loop would never advance.
        if (startIndex > -1 && !key.isEmpty()) {
            while (startIndex > -1) {
                int endIndex = startIndex + key.length();
                spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes at endIndex, so matches never overlap: key "aa" in "aaaa"
                // colours 0 to 2 and 2 to 4.
                startIndex = StringsKt.indexOf((CharSequence) text, key, endIndex, true);
            }
        }

        textView.setText(spannableString);
    }

    protected final void highlightAll(@NotNull String text, @NotNull ArrayList<String> keys, @NotNull TextView textView) {
        SpannableString spannableString = new SpannableString(text);
        int color = ResourceKt.attrColor(itemView.getContext(), R.attr.TP_color_normal);
        // Each key is searched in the original text on its own, so spans from different keys can
        // overlap.
        for (String key: keys) {
            int startIndex = StringsKt.indexOf((CharSequence) text, key, 0, true);
            if (startIndex > -1 && !key.isEmpty()) {
                while (startIndex > -1) {
                    int endIndex = startIndex + key.length();
                    spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startIndex = StringsKt.indexOf((CharSequence) text, key, endIndex, true);
                }
            }
        }

        textView.setText(spannableString);
    }

}
