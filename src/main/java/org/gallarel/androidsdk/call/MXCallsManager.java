package org.gallarel.androidsdk.call;

import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

/**
 * The session's calls. This build carries no media engine (WebRTC), so no call can start: creating
 * one fails with an error the caller shows, and no room has a call.
 */
public class MXCallsManager {
    public static final String NO_CALL_ENGINE = "M_UNSUPPORTED";

    public void createCallInRoom(String roomId, boolean isVideo, ApiCallback<IMXCall> callback) {
        callback.onMatrixError(new MatrixError(NO_CALL_ENGINE, "Calls are not available in this build"));
    }

    public IMXCall getCallWithRoomId(String roomId) {
        return null;
    }
}
