// Stand-in for Zhihu's Matisse picker (com.zhihu.android:matisse, not on Maven Central): the
// items chosen so far, kept in order and handed between screens in a bundle.
package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SelectedItemCollection {
    public static final String STATE_SELECTION = "state_selection";

    private final Context context;
    private LinkedHashSet<Item> items = new LinkedHashSet<>();

    public SelectedItemCollection(Context context) {
        this.context = context;
    }

    /** Starts empty, or with the items of a bundle that getDataWithBundle wrote. */
    public void onCreate(Bundle bundle) {
        items = new LinkedHashSet<>();
        ArrayList<Item> saved = bundle == null ? null : bundle.<Item>getParcelableArrayList(STATE_SELECTION);
        if (saved != null) {
            items.addAll(saved);
        }
    }

    public boolean add(Item item) {
        return items.add(item);
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        return bundle;
    }

    public List<Item> asList() {
        return new ArrayList<>(items);
    }

    public List<Uri> asListOfUri() {
        List<Uri> uris = new ArrayList<>();
        for (Item item : items) {
            uris.add(item.getContentUri());
        }
        return uris;
    }
}
