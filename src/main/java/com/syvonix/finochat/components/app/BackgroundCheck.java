/*
 * A delayed task that ForegroundTracker posts when an activity pauses; if no activity has resumed
 * by the time it runs, it marks the app as background and tells every TaskManager listener.
 */
package com.syvonix.finochat.components.app;

final class BackgroundCheck implements Runnable {

    public static final BackgroundCheck INSTANCE = new BackgroundCheck();

    BackgroundCheck() {
    }

    @Override
    public final void run() {
        // Still paused after the delay: the app went to the background.
        if (TaskManager.foreground && TaskManager.paused) {
            // Clearing foreground first means a later resume sees wasBackground as true and fires
            // the foreground callbacks.
            TaskManager.foreground = false;
            for (TaskManager.Listener listener : TaskManager.listeners) {
                try {
                    // An exception from one listener is caught so the remaining listeners are
                    // still notified.
                    listener.onBecameBackground();
                } catch (Exception unused) {
                }
            }
        }
    }
}
