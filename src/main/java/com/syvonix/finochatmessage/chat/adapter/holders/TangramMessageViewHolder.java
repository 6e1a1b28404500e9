/*
 * Binds a Tangram message row; the content is parsed, but only the base holder's binding affects
 * the view.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.util.JsonUtils;

public final class TangramMessageViewHolder extends CommonInfoViewHolder {
    public TangramMessageViewHolder(@NotNull View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        JsonUtils.toTangramMessage(row.getEvent().getContent());
    }

    /**
     * The empty body means the inherited bubble setup does not run for this row.
     */
    @Override
    protected void setMsgBubble(@NotNull MessageRow row) {
    }
}
