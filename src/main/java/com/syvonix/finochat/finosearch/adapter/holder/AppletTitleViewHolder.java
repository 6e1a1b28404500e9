/*
 * Binds an applet search result to a compact row. The row shows the title, with the matched search
 * text highlighted when there is one, and an avatar loaded from a URL. Tapping the row starts the
 * applet by its id.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.AppletSearchResult;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.NotNull;

import kotlin.text.StringsKt;

public final class AppletTitleViewHolder extends SearchResultViewHolder {

    private final TextView title;
    private final ImageView avatar;

    public AppletTitleViewHolder(@NotNull View itemView) {
        super(itemView);

        this.avatar = itemView.findViewById(R.id.iv_avatar);
        this.title = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(@NotNull BaseSearchResult searchResult, int position) {
        // The cast requires an AppletSearchResult; any other subtype throws ClassCastException.
        AppletSearchResult result = (AppletSearchResult) searchResult;

        String key = result.getMatchedString();
        // A null key always gives the plain title; otherwise the StringsKt.isBlank check decides.
        if (key == null || StringsKt.isBlank((CharSequence) key)) {
            title.setText(result.getTitle());
        } else {
            highlight(result.getTitle(), key, title);
        }

        // Loads through the chat-message image loader, using the row's Context.
        ImageLoaders.chatMsgLoader().loadUrlImage(itemView.getContext(), result.getAvatarUrl(), avatar);

        // The listener is replaced on each bind, so a recycled row always launches the applet it
        // currently shows.
        itemView.setOnClickListener(v -> ServiceFactory.getInstance().getAppletManager().startApp(itemView.getContext(), result.getId()));
    }

}
