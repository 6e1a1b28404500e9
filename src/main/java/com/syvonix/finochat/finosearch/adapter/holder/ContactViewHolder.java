/*
 * Binds a contact search result into a list row: the title is passed with the matched string to
 * the inherited highlight call, and the avatar is loaded by user id. The description line shows
 * the first contact field that contains the matched string, ignoring case, with its label in
 * front. Field highlighting is done by the shared Highlighter, which colours every occurrence of
 * the keyword with a theme colour. A click on the row opens the friend-info screen through the
 * router, passing the contact's user id and title.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;
import com.syvonix.finochat.finosearch.model.ContactSearchResult;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.services.IFriendInfoManager;
import com.syvonix.utility.utils.ResourceKt;
import com.syvonix.utility.views.LoadingDialog;

import org.jetbrains.annotations.NotNull;

import com.alibaba.android.arouter.launcher.ARouter;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ContactViewHolder extends SearchResultViewHolder {

    private final ImageView avatarView;
    private final TextView  titleView;
    private final TextView  descriptionView;

    /**
     * Single shared instance: Highlighter has a private constructor and keeps no fields, so every
     * holder uses this one object.
     */
    public static final Highlighter highlighter = new Highlighter();

    public ContactViewHolder(@NotNull final View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        // Lazy loading dialog; the created holder is not kept
        LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<LoadingDialog>() {
            @Override
            public LoadingDialog invoke() {
                return new LoadingDialog(itemView.getContext(), "加载中");
            }
        });
    }

    @Override
    public void bind(@NotNull final BaseSearchResult searchResult, int position) {
        // The cast requires the adapter to hand this holder only ContactSearchResult items; any
        // other subtype throws ClassCastException here.
        final ContactSearchResult contact = (ContactSearchResult) searchResult;
        String title = contact.getTitle();
        String keyword = contact.getMatchedStr();
        highlight(title, keyword, titleView);

        ImageLoaders.userAvatarLoader().loadByUserId(itemView.getContext(), contact.getUserId(), avatarView);

        showMatchedField(contact, contact.getMatchedStr());

        // The listener is replaced on each bind, so a click always uses the contact captured by
        // the latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().navigation(IFriendInfoManager.class).toActivity(itemView.getContext(), contact.getUserId(), contact.getTitle());
            }
        });
    }


    /**
     * Fields are tried in a fixed order (phone, practice number, hotline, email), and only the
     * first one containing keyword, ignoring case, is shown with its label. Tags are a fallback
     * used only when none of those fields match.
     */
    private void showMatchedField(ContactSearchResult contact, String keyword) {
        CharSequence text = null;
        if (StringsKt.contains((CharSequence) contact.getPhone(), (CharSequence)keyword, true)) {
            text = highlighter.highlight(itemView.getContext(), contact.getPhone(), keyword, "手机号:");
        } else if (StringsKt.contains((CharSequence) contact.getPracticeNum(), (CharSequence) keyword, true)){
            text = highlighter.highlight(itemView.getContext(), contact.getPracticeNum(), keyword, "工号:");
        } else if (StringsKt.contains((CharSequence) contact.getHotline(), (CharSequence) keyword, true)) {
            text = highlighter.highlight(itemView.getContext(), contact.getHotline(), keyword, "座机:");
        } else if (StringsKt.contains((CharSequence) contact.getEmail(), (CharSequence) keyword, true)) {
            text = highlighter.highlight(itemView.getContext(), contact.getEmail(), keyword, "邮箱:");
        } else if (contact.getTags() != null && !contact.getTags().isEmpty()) {
            // Tags are joined with the one-character separator 、 and the trailing separator is
            // removed, so ["a", "b"] becomes "a、b".
            StringBuilder sb = new StringBuilder();
            for (String tag : contact.getTags()) {
                sb.append(tag).append("、");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            text = sb.toString();
        }

        final TextView tagsText = descriptionView;
        // An empty string is set instead of keeping the old text, so a row rebound to a result
        // with no matching field does not show the previous description.
        if (text == null) {
            text = "";
        }
        tagsText.setText(text);
    }

    public static final class Highlighter {
        private Highlighter() {
        }

        @NotNull
        public final CharSequence highlight(@NotNull Context context, @NotNull String text, @NotNull String keyText, @NotNull String prefix) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(text, "str");
            Intrinsics.checkParameterIsNotNull(keyText, "keyText");
            Intrinsics.checkParameterIsNotNull(prefix, "prefix");
            int color = ResourceKt.attrColor(context, R.attr.TP_color_normal);
            // When no match is found, text is returned without the prefix.
            CharSequence highlightText = text;
            // Span offsets are positions in prefix + text, so a 3-char prefix moves a match at 0 of
            // text to 3.
            String fullText = prefix + text;
            int index = StringsKt.indexOf(fullText, keyText, prefix.length() - 1, true);
            if (index > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
                highlightText = builder;
                while (index > -1) {
                    int endIndex = index + keyText.length();
                    builder.setSpan(new ForegroundColorSpan(color), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching again from index + 1 rather than endIndex means overlapping
                    // occurrences each get their own span; for example, "aa" in "aaa" gets spans
                    // 0–2 and 1–3.
                    index = StringsKt.indexOf(fullText, keyText, index + 1, true);
                }
            }
            return highlightText;
        }
    }
}
