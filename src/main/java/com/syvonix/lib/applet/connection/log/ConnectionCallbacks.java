/*
 * Callback contract for the three outcomes of a connection: connected, suspended, or failed.
 */
package com.syvonix.lib.applet.connection.log;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnected(Bundle bundle);

    void onConnectionSuspended(int i);

    void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
}
