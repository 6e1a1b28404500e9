package com.syvonix.finochat.repository.matrix;

/**
 * Shows the room key requests that the user's other devices send, one at a time; each resumed
 * activity moves on to the next. The chat SDK's crypto raises no incoming key requests, so no
 * request ever waits here and processNextRequest has nothing to show.
 */
public final class KeyRequestHandler {

    private static final KeyRequestHandler sharedInstance = new KeyRequestHandler();

    private KeyRequestHandler() {
    }

    public static KeyRequestHandler getSharedInstance() {
        return sharedInstance;
    }

    public void processNextRequest() {
    }
}
