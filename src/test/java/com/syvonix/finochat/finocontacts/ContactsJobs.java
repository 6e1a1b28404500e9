// Test support for the contacts part's job tests (not a test): the steps and lookups they share.
package com.syvonix.finochat.finocontacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.AdvancedFilterActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity;
import com.syvonix.finochatapp.AppStart;

public abstract class ContactsJobs extends AppStart {

    /** Picks alice's only tag in the tag picker and confirms, once the button counts the tag's user. */
    protected static void pickTheOnlyTag(TagsTypesActivity tags) {
        RecyclerView list = tags.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.tagList);
        await("alice's tags", () -> list.getAdapter().getItemCount() == 1);
        // a tag is picked only within the number of users the tags hold, which the picker learns after its list
        await("the picker's limit", () -> TagsTypesActivity.getSavedType() > 0);
        layout(list);
        click(list.getChildAt(0));
        TextView confirm = tags.findViewById(R.id.confirm);
        // the button is enabled from the start: its count tells that the tag's users are picked
        String one = tags.getString(com.syvonix.finochat.sdkcommon.R.string.confirm_with_count, 1);
        await("the picked users", () -> one.equals(confirm.getText().toString()));
        click(confirm);
    }

    /** The shown tag whose text names the tag, in any page of the filter. */
    protected static View tagView(AdvancedFilterActivity filter, String tag) {
        for (Fragment page : filter.getSupportFragmentManager().getFragments()) {
            if (page.getView() == null || page.getView().findViewById(R.id.flowLayoutAll) == null) continue;
            ViewGroup all = page.getView().findViewById(R.id.flowLayoutAll);
            for (int i = 0; i < all.getChildCount(); i++) {
                TextView text = all.getChildAt(i).findViewById(R.id.tagText);
                if (text != null && text.getText().toString().contains(tag)) return all.getChildAt(i);
            }
        }
        return null;
    }

    /** Lays the list out at 480 x 2000, so that its rows are there. */
    protected static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }
}
