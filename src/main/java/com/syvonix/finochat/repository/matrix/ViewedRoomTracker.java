package com.syvonix.finochat.repository.matrix;

/**
 * The room the user is looking at: RoomActivity sets it while it is resumed and clears it when it
 * pauses.
 */
public final class ViewedRoomTracker {
    private static final ViewedRoomTracker INSTANCE = new ViewedRoomTracker();

    private String viewedRoomId;
    private String matrixId;

    public static ViewedRoomTracker getInstance() {
        return INSTANCE;
    }

    public String getViewedRoomId() {
        return viewedRoomId;
    }

    public void setViewedRoomId(String viewedRoomId) {
        this.viewedRoomId = viewedRoomId;
    }

    public String getMatrixId() {
        return matrixId;
    }

    public void setMatrixId(String matrixId) {
        this.matrixId = matrixId;
    }
}
