/*
 * Handles a click on a row's delete control. It looks the user up again in the adapter's list
 * instead of relying on the position captured at bind time, because earlier removals shift
 * positions. It then removes that row and writes the remaining count into the action bar title.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.adapter;

import androidx.appcompat.app.ActionBar;

import com.syvonix.finochat.model.tags.TagUser;

import io.reactivex.functions.Consumer;

/** Removes the clicked user from the adapter and shows the remaining count in the action bar. */
final class TagUserDeleteConsumer<T> implements Consumer<Object> {
    final TagUser user;
    final TagsResultAdapter adapter;

    @Override
    public final void accept(Object it) {
        int index = TagsResultAdapter.usersOf(this.adapter).indexOf(this.user);
        // A negative index means the user is no longer in the list, for example after an earlier
        // click on the same row, so nothing changes.
        if (index < 0) {
            return;
        }
        TagsResultAdapter.usersOf(this.adapter).remove(index);
        this.adapter.notifyItemRemoved(index);
        ActionBar supportActionBar = this.adapter.getActivity().getSupportActionBar();
        if (supportActionBar != null) {
            // The count is read after removal; example: with three users, deleting one puts 2
            // between the prefix and the closing parenthesis.
            StringBuilder text = (new StringBuilder()).append("已选择(").append(TagsResultAdapter.usersOf(this.adapter).size());
            supportActionBar.setTitle(text.append(")").toString());
        }
    }

    TagUserDeleteConsumer(TagUser user, TagsResultAdapter adapter, int position) {
        this.user = user;
        this.adapter = adapter;
    }
}
