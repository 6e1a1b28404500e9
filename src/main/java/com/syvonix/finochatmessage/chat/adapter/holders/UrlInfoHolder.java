/*
 * Renders a link-preview chat row from the event's UrlInfo: a title, a description, a source label
 * and an image. onBind first blanks the texts and cancels any image load, so a recycled holder
 * never shows the previous row's content. It then returns early when the event, the parsed message
 * or its info is missing. The description view's text, size, color and line limit depend on
 * whether a description exists. Three action values load the image directly with Glide; all other
 * rows go through the shared chat-message image loader.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.ImageOptions;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;
import org.gallarel.androidsdk.util.JsonUtils;

import com.bumptech.glide.Glide;

public final class UrlInfoHolder extends CommonInfoViewHolder {

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView sourceView;

    private final ImageView imageView;

    public UrlInfoHolder(@NotNull View itemView) {
        super(itemView);

        TextView tv_title = itemView.findViewById(R.id.tv_title);
        this.titleView = tv_title;
        TextView tv_description = itemView.findViewById(R.id.tv_description);
        this.descriptionView = tv_description;
        TextView tv_source = itemView.findViewById(R.id.tv_source);
        this.sourceView = tv_source;

        ImageView iv_image = itemView.findViewById(R.id.iv_image);
        this.imageView = iv_image;
    }

    @Override
    protected void initMsgBubbleColor(@NotNull MessageRow row) {
        setBubbleColor(0xffffffff);
        setBubbleStrokeColor(0xffcfcfcf);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        titleView.setText(null);
        descriptionView.setText(null);
        sourceView.setText(null);
        // Glide's clear cancels any load still running for the previous row, so a late result
        // cannot land on this one.
        Glide.with(imageView).clear(imageView);
        Event event = row.getEvent();
        // Each early return leaves the views empty.
        if (event == null) {
            return;
        }

        UrlMessage urlMessage = JsonUtils.toUrlMessage(event.getContent());
        if (urlMessage == null) {
            return;
        }

        UrlInfo info = urlMessage.info;
        if (info == null) {
            return;
        }

        TextView titleView = this.titleView;
        TextView descriptionView = this.descriptionView;

        titleView.setText(info.title);
        // With description "" and a title, the title view hides and the title moves into the
        // description slot at 15sp, dark, two lines. With a description, both views show and the
        // description uses 11sp, gray, three lines.
        if (TextUtils.isEmpty(info.description)) {
            titleView.setVisibility(View.GONE);
            descriptionView.setText(info.title);
            descriptionView.setTextSize(15);
            descriptionView.setTextColor(Color.parseColor("#222222"));
            descriptionView.setMaxLines(2);
        } else {
            titleView.setVisibility(View.VISIBLE);
            descriptionView.setText(info.description);
            descriptionView.setTextSize(11);
            descriptionView.setTextColor(Color.parseColor("#666666"));
            descriptionView.setMaxLines(3);
        }
        // The domain is shown whenever source is null or empty.
        sourceView.setText(TextUtils.isEmpty(info.source) ? info.domain : info.source);

        String action = info.action;
        // The null check is needed because a switch on a null String throws NullPointerException.
        if (action != null) {
            switch (action) {
                case "swan.native.open_account":
                case "swan.native.login":
                case "swan.native.sign":
                    if(info.image != null) {
                        Glide.with(imageView).load(info.image).apply(ImageOptions.chatPreviewOptions).into(imageView);
                    } else {
                        // Without an image these actions leave the view empty instead of falling
                        // through to the shared loader.
                        Glide.with(imageView).clear(imageView);
                        imageView.setImageDrawable(null);
                    }
                    return;
            }
        }

        // Reached for a null action or any action not listed above; info.image is passed on even
        // when it is null.
        ImageLoaders.chatMsgLoader().loadUrlImage(getMContext(), info.image, imageView);
    }
}
