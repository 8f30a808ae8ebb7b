/*
 * Reacts to the service's lifecycle broadcasts for a JalvaTiaClient: before the service stops it
 * halts the dispatcher, unbinds, and if the service asked for a restart runs RestartServiceTask on
 * a new thread.
 */
package com.jalvatia.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatia.v4.util.Logger;

class ClientReceiver extends BroadcastReceiver {
    final JalvaTiaClient client;

    ClientReceiver(JalvaTiaClient client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CoCoAdSDK-JalvaTiaClient", "action:" + action);
        if (action.equals(EngineConfig.actionServiceReadyToStop)) {
            this.client.stopDispatcher();
            if (JalvaTiaClient.sService != null) {
                this.client.mContext.unbindService(this.client.conn);
                JalvaTiaClient.sService = null;
            }
            if (this.client.mReStartMyService) {
                Logger.info("CoCoAdSDK-JalvaTiaClient", "Going to restart my service");
                new Thread(new RestartServiceTask(this)).start();
            }
        } else if (action.equals(EngineConfig.actionServiceRestartComplete)) {
            // A restart this client did not request triggers a fresh bind; for one it requested,
            // only the flag is cleared.
            if (!this.client.mReStartMyService) {
                this.client.bindToService(false);
            } else {
                this.client.mReStartMyService = false;
            }
        }
    }
}
