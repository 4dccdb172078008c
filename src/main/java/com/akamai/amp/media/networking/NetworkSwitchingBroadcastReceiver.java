/*
 * Maps each connectivity-change broadcast onto onConnect or onDisconnect of a callback that can be
 * replaced, judged by the device's active network.
 */
package com.akamai.amp.media.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns connectivity broadcasts into onConnect and onDisconnect calls on its callback.
 */
public class NetworkSwitchingBroadcastReceiver extends BroadcastReceiver {

    private IConnectionSwitchCallback mCallback;

    public NetworkSwitchingBroadcastReceiver(IConnectionSwitchCallback callback) {
        mCallback = callback;
    }

    /**
     * A new callback takes effect from the next broadcast, and null silences the receiver.
     */
    public void setCallback(IConnectionSwitchCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or arriving while no callback is set, are ignored.
        if (mCallback == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or a network that exists but is not
        // connected all count as disconnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            mCallback.onConnect();
        } else {
            mCallback.onDisconnect();
        }
    }
}
