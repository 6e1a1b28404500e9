/*
 * Binds a generic search result row. It shows the title, the description, and a fixed local
 * drawable as the avatar, chosen by the result's type and loaded through Glide.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;
import com.syvonix.finochat.finosearch.model.CommonSearchResult;

import org.jetbrains.annotations.NotNull;

import com.bumptech.glide.Glide;

public final class CommonViewHolder extends SearchResultViewHolder {

    private final TextView title;
    private final TextView description;
    private final ImageView avatar;

    public CommonViewHolder(@NotNull View itemView) {
        super(itemView);

        this.avatar = itemView.findViewById(R.id.iv_avatar);
        this.title = itemView.findViewById(R.id.tv_title);
        this.description = itemView.findViewById(R.id.tv_description);
    }

    @Override
    public void bind(@NotNull BaseSearchResult searchResult, int position) {
        CommonSearchResult result = (CommonSearchResult) searchResult;

        // Only the type "knowledge_base" gets its own drawable. Every other type, null included,
        // falls back to the default, because equals is called on the literal. Boxing the id
        // selects Glide's resource-id load overload.
        Glide.with(avatar.getContext())
                .load(Integer.valueOf("knowledge_base".equals(result.getType()) ? R.drawable.zhi_n : R.drawable.def_url_image))
                .into(avatar);

        this.title.setText(result.getTitle());

        this.description.setText(result.getDescription());
    }

}
