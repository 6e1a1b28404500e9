package org.gallarel.androidsdk.listeners;

public interface IMXNetworkEventListener {
    void onNetworkConnectionUpdate(boolean isConnected);
}
