/*
 * Bridges Android's bind callbacks to JalvaTiaClient: a connection publishes the service Messenger
 * and starts the dispatcher thread that drains the request queue, and a disconnection undoes both.
 */
package com.jalvatia.engine;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.jalvatia.v4.util.Logger;

class ClientServiceConnection implements ServiceConnection {
    final JalvaTiaClient client;

    ClientServiceConnection(JalvaTiaClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "onServiceConnected, mReStartMyService:" + this.client.mReStartMyService);
        // Clears the pending-bind flag set by initialize, since the bind has now completed.
        this.client.bBindService = false;
        JalvaTiaClient.sService = new Messenger(iBinder);
        this.client.thread = new Thread(this.client.msgDispatcher, "ClientMsgDispatcher");
        this.client.thread.start();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "onServiceDisconnected, mReStartMyService:" + this.client.mReStartMyService);
        JalvaTiaClient.sService = null;
        this.client.stopDispatcher();
        // Rebinds at once only when the service had asked to be restarted.
        if (this.client.mReStartMyService) {
            this.client.bindToService(false);
        }
    }
}
