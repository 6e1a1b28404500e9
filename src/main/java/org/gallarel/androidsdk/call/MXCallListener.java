package org.gallarel.androidsdk.call;

/** What a call tells its listeners; every method does nothing unless overridden. */
public class MXCallListener {
    public void onCallError(String error) {
    }

    public void onCallAnsweredElsewhere() {
    }

    public void onCallEnd(int aReasonId) {
    }

    public void onPreviewSizeChanged(int width, int height) {
    }
}
