package org.gallarel.androidsdk.call;

/** A voice or video call in a room. */
public interface IMXCall {
    String CALL_ERROR_USER_NOT_RESPONDING = "IMXCall.CALL_ERROR_USER_NOT_RESPONDING";

    String getCallId();

    void addListener(MXCallListener listener);
}
