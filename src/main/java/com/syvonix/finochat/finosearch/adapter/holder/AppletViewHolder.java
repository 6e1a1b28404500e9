/*
 * Binds an applet search result to a full row with an avatar, title, description and an optional
 * tag. The title is highlighted with the matched search text through the base class highlight. The
 * tag hides when it is blank, and a tap starts the applet through the applet manager.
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

public final class AppletViewHolder extends SearchResultViewHolder {

    private final TextView title;
    private final TextView description;
    private final ImageView avatar;
    private final TextView tag;

    public AppletViewHolder(@NotNull View itemView) {
        super(itemView);

        this.avatar = itemView.findViewById(R.id.avatar);
        this.title = itemView.findViewById(R.id.title);
        this.description = itemView.findViewById(R.id.description);
        this.tag = itemView.findViewById(R.id.tag);
    }

    @Override
    public void bind(@NotNull BaseSearchResult searchResult, int position) {
        // Throws ClassCastException if the adapter routes any other result type here.
        AppletSearchResult result = (AppletSearchResult) searchResult;

        String key = result.getMatchedString();
        // A null key always gives the plain title; otherwise the StringsKt.isBlank check picks plain or
        // highlighted text.
        if (key == null || StringsKt.isBlank((CharSequence) key)) {
            title.setText(result.getTitle());
        } else {
            highlight(result.getTitle(), key, title);
        }

        ImageLoaders.chatMsgLoader().loadUrlImage(itemView.getContext(), result.getAvatarUrl(), avatar);

        this.description.setText(result.getDescription());

        if (StringsKt.isBlank((CharSequence) result.getTag())) {
            // INVISIBLE keeps the tag's space in the layout, unlike GONE, so the other views do
            // not shift.
            this.tag.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set back explicitly because a recycled holder may still be INVISIBLE
            // from an earlier bind.
            this.tag.setVisibility(View.VISIBLE);
            this.tag.setText(result.getTag());
        }

        // The listener is set again on each bind, so the click uses this result's id.
        itemView.setOnClickListener(v -> ServiceFactory.getInstance().getAppletManager().startApp(itemView.getContext(), result.getId()));
    }

}
