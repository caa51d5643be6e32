/*
 * On each broadcast it receives, checks the active network and shows a short toast when there is
 * none. It does nothing when a connection exists.
 */
package cn.calsania.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.util.UiUtil;

/**
 * Tells the user when a connectivity change leaves no connection.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the current state rather than the intent's extras, so each further broadcast
        // while offline shows the toast again.
        if (!NetworkManager.isNetworkConnected()) {
            UiUtil.toast("网络无连接，请检查网络...", Toast.LENGTH_SHORT);
        }
    }
}
