/*
 * Reacts to connectivity broadcasts: it logs whether Wi-Fi, mobile or no network is connected and
 * saves the active network on the application object. Broadcasts are ignored while the application
 * reports it was in the background or is attempting a reconnect, and activeNetwork then keeps its
 * old value. Wi-Fi is checked before mobile, so when both are connected only Wi-Fi is logged.
 */
package com.ralbenix.surancore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!((RalbenixApplication) context.getApplicationContext()).isWasInBackground() &&
                !((RalbenixApplication) context.getApplicationContext()).attemptingReconnect) {
            System.out.println("NETWORK CHANGED");
            final ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Taken before the per-type checks and stored whichever branch logs; it is null when
            // there is no active network.
            final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

            NetworkInfo networkInfoWIFI = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoMOBILE = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfoWIFI != null && networkInfoWIFI.isAvailable()
                    && networkInfoWIFI.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                //We are connected to WIFI
                System.out.println("Connected to WIFI");
            } else if (networkInfoMOBILE != null && networkInfoMOBILE.isAvailable()
                    && networkInfoMOBILE.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                //we are connected to a mobile network
                System.out.println("Connected to MOBILE");
            } else {
                //we are not connected
                System.out.println("Not connected");
            }


            ((RalbenixApplication) context.getApplicationContext()).activeNetwork = activeNetwork;
        }
    }

}
