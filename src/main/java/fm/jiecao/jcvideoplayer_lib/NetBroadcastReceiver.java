/*
 * Sends an App.MESSAGE_NET_BROADCAST broadcast with netWorkState false once each time connectivity
 * changes from Wi-Fi to a non-Wi-Fi state. isWifi remembers the last seen state, so repeated
 * non-Wi-Fi events stay silent until Wi-Fi returns and re-arms the check.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brarador.buddhas.App;

public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Starts true, so the first non-Wi-Fi event this instance receives produces a broadcast.
     */
    private boolean isWifi = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isWifiConnected = JCUtils.isWifiConnected(context);
            if (!isWifiConnected  && isWifi){

                isWifi = isWifiConnected;
                Intent intent1 = new Intent();
                intent1.putExtra("netWorkState", isWifiConnected);
                intent1.setAction(App.MESSAGE_NET_BROADCAST);
                context.sendBroadcast(intent1);
            }else if (isWifiConnected){
                isWifi = isWifiConnected;
            }
        }
    }
}
