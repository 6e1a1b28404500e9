/*
 * Renders a chat row that carries an applet message as a white card, and opens that applet when
 * the card is tapped. onBind parses the event content into AppletInfo and picks one of two
 * layouts. The link layout is used when appInfo supplies introText or payload text. The cover
 * layout shows avatar, title, description and a thumbnail. Both layouts set the visibility of the
 * icon, description, name, thumbnail and link views, so a recycled holder does not keep the other
 * layout's state. onItemClick parses the content again on every tap instead of reusing what onBind
 * read.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.loader.ImageOptions;
import com.syvonix.finochat.sdk.IFinAppletManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.AppletInfo;
import org.gallarel.androidsdk.rest.model.message.AppletMessage;
import org.gallarel.androidsdk.util.ContentManager;
import org.gallarel.androidsdk.util.JsonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import kotlin.text.StringsKt;

public final class AppletMessageHolder extends CommonInfoViewHolder {

    private final TextView nameView;
    private final TextView descView;
    private final TextView appletTextView;

    private final ImageView iconView;
    private final ImageView thumbnailView;
    private final ImageView linkIconView;

    /**
     * Container for the payload's image and text, visible only in the link layout and only when
     * payload text exists.
     */
    private final LinearLayout linkContentView;
    private final TextView linkTextView;
    private final ImageView appletIconView;


    public AppletMessageHolder(@NotNull View itemView) {
        super(itemView);

        this.iconView = itemView.findViewById(R.id.icon);
        this.descView = itemView.findViewById(R.id.description);
        this.nameView = itemView.findViewById(R.id.name);
        this.thumbnailView = itemView.findViewById(R.id.thumbnail);

        this.linkContentView = itemView.findViewById(R.id.link_content);
        this.linkIconView = itemView.findViewById(R.id.link_icon);
        this.linkTextView = itemView.findViewById(R.id.link_text);

        this.appletIconView = itemView.findViewById(R.id.ic_applet);
        this.appletTextView = itemView.findViewById(R.id.tv_applet);
    }

    @Override
    protected void initMsgBubbleColor(@NotNull MessageRow row) {
        setBubbleColor(0xffffffff);
        setBubbleStrokeColor(0xffcfcfcf);
    }

    /**
     * A tap starts the applet the card names through the app's applet manager, at the card's page
     * (its path and query) where it carries one.
     */
    @Override
    protected void onItemClick(@NotNull MessageRow row) {
        // A tap on a message whose content has no info does nothing.
        AppletInfo info = JsonUtils.toAppletMessage(row.getEvent().getContent()).info;
        if (null == info) return;
        IFinAppletManager manager = ServiceFactory.getInstance().getAppletManager();
        // The page URL is passed only when both the start params and their pageURL are present;
        // otherwise the applet opens with just its id.
        if (null != info.appStartParams && null != info.appStartParams.pageURL) {
            manager.startApp(getMContext(), info.appId, info.appStartParams.pageURL);
        } else {
            manager.startApp(getMContext(), info.appId);
        }
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        AppletMessage appletMessage = JsonUtils.toAppletMessage(event.getContent());
        AppletInfo appletInfo = appletMessage.info;
        // Returning here leaves the card views as a previous bind set them.
        if (null == appletInfo) return;

        // Gson's getAsJsonObject throws when appInfo is not a JSON object, so a malformed appInfo
        // fails the bind instead of being skipped.
        JsonObject appInfo = null != appletInfo.appInfo ? appletInfo.appInfo.getAsJsonObject() : null;
        String desc = null;
        JsonObject payload = null;
        if (null != appInfo) {
            JsonElement introText = appInfo.get("introText");
            if (null != introText) {
                desc = introText.getAsString();
            }
            JsonElement payloadJson = appInfo.get("payload");
            if (null != payloadJson) {
                payload = payloadJson.getAsJsonObject();
            }
        }
        String linkUrl = null;
        String linkText = null;
        if (null != payload) {
            JsonElement json = payload.get("imgUrl");
            if (null != json) {
                linkUrl = json.getAsString();
            }
            json = payload.get("text");
            if (null != json) {
                linkText = json.getAsString();
            }
        }

        // Either value being non-null selects the link layout. For example, introText "" with no
        // payload still selects it, and the next step then hides the name view because the text is
        // empty.
        if (!(null == desc && null == linkText)) {
            iconView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);

            nameView.setVisibility((null == desc || desc.equals("")) ? View.GONE : View.VISIBLE);
            nameView.setText(desc);

            thumbnailView.setVisibility(View.GONE);
            // The link row needs payload text to show. A missing imgUrl still starts a load, with
            // an empty string in place of null.
            linkContentView.setVisibility((null == linkText)?View.GONE:View.VISIBLE);
            Glide.with(linkIconView).load(null == linkUrl ? "" : linkUrl).apply(ImageOptions.chatPreviewOptions).into(linkIconView);
            linkTextView.setText(linkText);
            // In this layout the footer shows the applet's own avatar and title, while the cover
            // layout shows a generic applet icon and label.
            Glide.with(appletIconView).load(null == appletInfo.appAvatar ? "" : appletInfo.appAvatar).apply(ImageOptions.chatPreviewOptions).into(appletIconView);
            appletTextView.setText(appletMessage.info.appTitle);
        } else {
            iconView.setVisibility(View.VISIBLE);
            Glide.with(iconView).load(null == appletMessage.info.appAvatar ? "" : appletMessage.info.appAvatar).apply(ImageOptions.chatPreviewOptions).into(iconView);
            descView.setVisibility(View.VISIBLE);
            descView.setText(appletMessage.info.appTitle);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(appletMessage.info.appDescription);
            //小程序图片
            thumbnailView.setVisibility(View.VISIBLE);
            String url = appletMessage.info.appThumbnail;
            // Non-http thumbnails are content URIs that the current session has to resolve
            if (url != null && !StringsKt.isBlank(url) && !URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                String tmpUrl = null;
                if (session != null) {
                    ContentManager manager = session.getContentManager();
                    if (manager != null) {
                        tmpUrl = manager.getDownloadableUrl(url, false);
                    }
                }
                url = tmpUrl != null ? tmpUrl : "";
            }
            // The default applet cover is used as placeholder, error and fallback image.
            RequestOptions coverOptions = (new RequestOptions()).placeholder(R.drawable.fc_default_applet_cover).error(R.drawable.fc_default_applet_cover).fallback(R.drawable.fc_default_applet_cover).encodeQuality(70);
            // autoClone makes any later change to these options work on a copy instead of the
            // shared instance.
            coverOptions.autoClone();
            Glide.with(thumbnailView).load(null == url?"":url).apply(coverOptions).into(thumbnailView);
            linkContentView.setVisibility(View.GONE);
            // Generic applet icon and label, unlike the link layout's per-applet footer.
            appletIconView.setImageResource(R.drawable.al_ico_applets);
            appletTextView.setText(R.string.applet);
        }
    }
}
