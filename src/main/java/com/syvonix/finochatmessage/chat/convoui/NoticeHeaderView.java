/*
 * Header of a notice card with an avatar, a date and a title. The constructor inflates the layout
 * and binds the three child views once, so every later setter writes straight to them. setDate and
 * setTitle return this for chaining, and setImage reveals the avatar and loads a picture into it
 * through the shared chat image loader.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IChatImagesLoader;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class NoticeHeaderView extends RelativeLayout {
    /**
     * Set only by bindViews; the null checks in the setters throw an uninitialized-property error
     * if a field is read before binding, which the constructor prevents.
     */
    private ImageView mAvatar;
    private TextView mDate;
    private TextView mTitle;

    public NoticeHeaderView(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Must run before any setter, since all three fields are filled here.
        bindViews();
    }

    private final void bindViews() {
        inflate(getContext(), R.layout.view_convo_notice_header, this);
        // Each lookup is checked for null, so a layout missing one of these ids fails at
        // construction rather than at the first setter.
        View findViewById = findViewById(R.id.convo_notice_header_avatar);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.convo_notice_header_avatar)");
        this.mAvatar = (ImageView) findViewById;
        View findViewById2 = findViewById(R.id.convo_notice_date);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "findViewById(R.id.convo_notice_date)");
        this.mDate = (TextView) findViewById2;
        View findViewById3 = findViewById(R.id.convo_notice_header_title);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "findViewById(R.id.convo_notice_header_title)");
        this.mTitle = (TextView) findViewById3;
    }

    @NotNull
    public final NoticeHeaderView setDate(@NotNull String date) {
        Intrinsics.checkParameterIsNotNull(date, "date");
        TextView textView = this.mDate;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDate");
            throw null;
        }
        textView.setText(date);
        return this;
    }

    @NotNull
    public final NoticeHeaderView setTitle(@NotNull String title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        TextView textView = this.mTitle;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTitle");
            throw null;
        }
        textView.setText(title);
        return this;
    }

    public final void setImage(@NotNull String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        ImageView imageView = this.mAvatar;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAvatar");
            throw null;
        }
        // Made visible before loading, so the avatar shows even if the layout had it hidden.
        imageView.setVisibility(View.VISIBLE);
        IChatImagesLoader chatMsgLoader = ImageLoaders.chatMsgLoader();
        ImageView imageView2 = this.mAvatar;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAvatar");
            throw null;
        }
        Context context = imageView2.getContext();
        ImageView imageView3 = this.mAvatar;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAvatar");
            throw null;
        }
        // The loader receives the avatar's own context, the url and the target view; the null
        // third argument is passed as is.
        chatMsgLoader.loadChatPreviewImage(context, url, null, imageView3);
    }
}
