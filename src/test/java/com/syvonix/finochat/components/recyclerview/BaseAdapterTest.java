package com.syvonix.finochat.components.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private static String text(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index)).getText().toString();
    }

    /** Rows take the first registered type whose predicate accepts them; a tap reaches onPostBind. */
    @Test
    public void rowsAreBoundByTheirTypeAndTapsReachTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(null);
        activity.setContentView(list);

        BaseAdapter<String> adapter = new BaseAdapter<>();
        List<String> tapped = new ArrayList<>();
        List<Object> payloads = new ArrayList<>();
        adapter.item(parent -> new TextView(parent.getContext()), BaseAdapter.ViewHolder::new,
                (holder, item, position) -> {
                    ((TextView) holder.itemView).setText("header " + item.substring(1));
                    return Unit.INSTANCE;
                }, null, null, item -> item.startsWith("#"));
        adapter.item(android.R.layout.simple_list_item_1,
                (holder, item, position) -> {
                    ((TextView) holder.itemView).setText(position + ": " + item);
                    return Unit.INSTANCE;
                },
                (holder, payload, item, position) -> {
                    payloads.add(payload);
                    return Unit.INSTANCE;
                },
                (holder, item, position) -> {
                    tapped.add(item);
                    return Unit.INSTANCE;
                }, item -> true);
        list.setAdapter(adapter);
        adapter.setData(Arrays.asList("#A", "Anna", "Alex", "#B", "Bob"));
        layout(list);

        assertEquals(5, list.getChildCount());
        assertEquals("header A", text(list, 0));
        assertEquals("1: Anna", text(list, 1));
        assertEquals("header B", text(list, 3));
        assertEquals("4: Bob", text(list, 4));
        // Two view types: the header factory's and the layout's.
        assertEquals(android.R.layout.simple_list_item_1, adapter.getItemViewType(4));

        list.getChildAt(2).performClick();
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Alex"), tapped);

        // A payload change goes to onBindPayload, not to a full bind.
        adapter.notifyItemChanged(4, "seen");
        layout(list);
        assertEquals(Arrays.asList("seen"), payloads);
        assertEquals("4: Bob", text(list, 4));

        // Removing an inclusive range drops both ends.
        adapter.remove(1, 2);
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("Bob", adapter.getItem(2));
    }
}
