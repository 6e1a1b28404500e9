package com.syvonix.finochat.components.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /** Background is told only when a pause stays unanswered by a resume for 500 ms. */
    @Test
    public void tellsForegroundAndBackgroundButNotSwitchesBetweenActivities() {
        List<String> events = new ArrayList<>();
        // The sandbox's statics may hold an activity that an earlier test left resumed.
        TaskManager.foreground = false;
        TaskManager.paused = true;
        TaskManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        TaskManager.INSTANCE.addListener(new TaskManager.Listener() {
            @Override
            public void onBecameBackground() {
                events.add("background");
            }

            @Override
            public void onBecameForeground() {
                events.add("foreground");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(TaskManager.INSTANCE.isForeground());
        assertEquals(first.get(), TaskManager.INSTANCE.currentActivity());

        // Moving to a second activity: a pause followed at once by a resume.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("foreground"), events);
        assertEquals(second.get(), TaskManager.INSTANCE.currentActivity());

        second.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(TaskManager.INSTANCE.isForeground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(TaskManager.INSTANCE.isBackground());

        second.resume();
        assertEquals(Arrays.asList("foreground", "background", "foreground"), events);
    }
}
