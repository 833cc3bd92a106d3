package com.torbetor.harakat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

/**
 * Holds the listener weakly, so a registered receiver never keeps the listener alive; a collected
 * listener makes change events no-ops.
 */
public class InternetConnectionStateReceiver extends BroadcastReceiver {

    private WeakReference<InternetConnectionStateListener> mListener;

    public InternetConnectionStateReceiver(WeakReference<InternetConnectionStateListener> listener) {
        mListener = listener;
    }

    public InternetConnectionStateReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {

        // The two checks are independent: no extras reports nothing, only a CONNECTED state
        // reports true, and the no-connectivity flag reports false.
        if (intent.getExtras() != null) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                onNetworkConnectionChange(true);
            }
        }
        if (intent.getExtras() != null
                && intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            onNetworkConnectionChange(false);
        }
    }

    private void onNetworkConnectionChange(boolean status) {
        // The no-arg constructor leaves this null, so such a receiver drops every change.
        if (mListener == null) {
            return;
        }
        InternetConnectionStateListener listener = mListener.get();
        if (listener != null) {
            listener.onChangeConnectionStatus(status);
        }
    }

    public interface InternetConnectionStateListener {

        void onChangeConnectionStatus(boolean isConnected);
    }
}
