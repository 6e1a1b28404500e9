/*
 * Lets several prompt kinds share one suggestions RecyclerView, with only one owning it at a time.
 * showFor records the owner, shows the list, removes every item decoration and then passes the
 * list to the caller's callback to fill. hide collapses the list unconditionally, while
 * hideIfShowing does so only for the current owner.
 */
package com.syvonix.finochatmessage.capture;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.components.view.ViewKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MembersListController {

    private final RecyclerView membersList;
    /**
     * Owner recorded by showFor and null while hidden, so a stale hideIfShowing from a prompt that
     * lost the list does nothing.
     */
    private PromptType currentPrompt;


    public MembersListController(@NotNull RoomActivity roomActivity) {
        this.membersList = roomActivity.findViewById(R.id.membersList);
    }

    public final void hide() {
        View view = this.membersList;
        view.setVisibility(View.GONE);
        this.currentPrompt = null;
    }

    public final void hideIfShowing(@NotNull PromptType prompt) {
        if (this.currentPrompt == prompt) {
            View view = this.membersList;
            view.setVisibility(View.GONE);
            this.currentPrompt = null;
        }
    }

    public final void showFor(@NotNull PromptType prompt, @NotNull Function1<? super RecyclerView, Unit> show) {
        this.currentPrompt = prompt;
        View view = this.membersList;
        view.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = this.membersList;
        // Decorations are removed before the callback runs, so those added by the previous owner
        // do not stay under the next prompt's content.
        for (RecyclerView.ItemDecoration decoration : ViewKt.getItemDecorations(recyclerView)) {
            this.membersList.removeItemDecoration(decoration);
        }

        show.invoke(this.membersList);
    }

    public enum PromptType {
        STOCK,
        COMMAND,
        KNOWLEDGE,
        AT,
        BOT_OPTION,
        CHANNEL,
        GLOBAL_COMMAND,
        COMMAND_INPUT,
        FUND
    }
}
