package org.gallarel.androidsdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.gallarel.androidsdk.listeners.IMXNetworkEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Follows the connectivity broadcasts and tells its listeners when the connection comes or goes. */
public class NetworkConnectivityReceiver extends BroadcastReceiver {
    private final List<IMXNetworkEventListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mIsConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        checkNetworkConnection(context);
    }

    public void checkNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (connected != mIsConnected) {
            mIsConnected = connected;
            for (IMXNetworkEventListener listener : mListeners) listener.onNetworkConnectionUpdate(connected);
        }
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void addEventListener(IMXNetworkEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeEventListener(IMXNetworkEventListener listener) {
        mListeners.remove(listener);
    }
}
