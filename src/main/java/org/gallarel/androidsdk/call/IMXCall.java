package org.gallarel.androidsdk.call;

/** A voice or video call in a room. */
public interface IMXCall {
    String CALL_ERROR_USER_NOT_RESPONDING = "IMXCall.CALL_ERROR_USER_NOT_RESPONDING";
    String CALL_ERROR_CAMERA_INIT_FAILED = "IMXCall.CALL_ERROR_CAMERA_INIT_FAILED";

    String getCallId();

    String getRoomId();

    boolean isVideo();

    void addListener(MXCallListener listener);

    void removeListener(MXCallListener listener);

    void hangup(String reason);
}
