package com.jalvatia.engine;

import android.os.Handler;
import android.os.Message;

import com.jalvatia.v4.util.Logger;

/**
 * Handles replies from the service on the thread that owns this handler's looper.
 */
class ClientHandler extends Handler {
    final JalvaTiaClient client;

    ClientHandler(JalvaTiaClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message message) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "Respond from Service:" + message.what);
        switch (message.what) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            // These acknowledgements only free the dispatcher for the next message. What=100 and 101
            // carry data after the acknowledgement and do not release the lock.
            case 2000:
                Logger.info("CoCoAdSDK-JalvaTiaClient", "mLock.release()");
                this.client.mLock.release();
                return;
            case 1000:
                // The service asks to be restarted once it stops.
                this.client.mReStartMyService = true;
                return;
            case 100:
                this.client.deliverAppList(message);
                return;
            case 101:
                this.client.deliverPreDownloadList(message);
                return;
            default:
                return;
        }
    }
}
