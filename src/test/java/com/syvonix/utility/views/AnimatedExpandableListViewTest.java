package com.syvonix.utility.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedExpandableListViewTest {

    /** A group opens with its real children and closes after they have gone out. */
    @Test
    public void groupOpensWithItsChildrenAndClosesAfterThem() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AnimatedExpandableListView list = new AnimatedExpandableListView(activity);
        list.setAdapter(new AnimatedExpandableListView.AnimatedExpandableListAdapter() {
            @Override
            public View getRealChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText("child " + child);
                return view;
            }

            @Override
            public int getRealChildrenCount(int group) {
                return 3;
            }

            @Override
            public int getGroupCount() {
                return 1;
            }

            @Override
            public Object getGroup(int group) {
                return "group";
            }

            @Override
            public Object getChild(int group, int child) {
                return child;
            }

            @Override
            public long getGroupId(int group) {
                return group;
            }

            @Override
            public long getChildId(int group, int child) {
                return child;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            @Override
            public boolean isChildSelectable(int group, int child) {
                return true;
            }
        });
        activity.setContentView(list);

        assertTrue(list.expandGroupWithAnimation(0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(4, list.getChildCount());
        assertEquals("child 2", ((TextView) list.getChildAt(3)).getText().toString());

        assertTrue(list.collapseGroupWithAnimation(0));
        assertTrue(list.isGroupExpanded(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(list.isGroupExpanded(0));
    }
}
