/*
 * Menu action that switches the message list into multi-select mode, starting from one row.
 * Whether it is offered depends only on an app configuration switch. Processing marks the adapter
 * and then asks the view holder to select the given row.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class MultiSelectOption extends MsgOption {

    private final int multiSelectMenuId = R.id.multi_select;
    @NotNull
    private final CommonInfoViewHolder holder;
    @NotNull
    private final MessageRow row;

    public MultiSelectOption(@NotNull Event event,
                             @NotNull Message message,
                             @NotNull CommonInfoViewHolder holder,
                             @NotNull MessageRow row) {
        super(event, message);
        this.holder = holder;
        this.row = row;
    }

    @Override
    public int getMenuId() {
        return multiSelectMenuId;
    }

    @Override
    public boolean isEnabled() {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        return serviceFactory.getOptions().appConfig.chat.multiSelectMenu;
    }

    @Override
    public void process() {
        // The adapter flag is set before the holder selects its row.
        getAdapter().setLoadingMore(true);
        holder.selectItem(row);
    }
}
