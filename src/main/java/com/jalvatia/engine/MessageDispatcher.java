/*
 * Runs on the ClientMsgDispatcher thread and sends queued requests to the service strictly one at
 * a time. After each send it blocks on mLock until ClientHandler releases it, then removes the
 * message from the queue. The loop ends on interrupt, on a send failure after which a new bind is
 * started, or when no service is bound.
 */
package com.jalvatia.engine;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.jalvatia.v4.util.Logger;

class MessageDispatcher implements Runnable {
    final JalvaTiaClient client;

    MessageDispatcher(JalvaTiaClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        Message message;
        while (true) {
            if (Thread.interrupted()) {
                break;
            }
            try {
                message = this.client.mMsgQueue.dequeue();
                this.client.dumpQueue();
                if (message == null) {
                    Logger.info("CoCoAdSDK-JalvaTiaClient", "msg is null");
                } else if (JalvaTiaClient.sService != null) {
                    Logger.info("CoCoAdSDK-JalvaTiaClient", "Send msg:" + message.what);
                    JalvaTiaClient.sService.send(message);
                    // Only download requests are tracked: 2306 marks the hand-off to the service.
                    if (message.what == 1) {
                        Bundle data = message.getData();
                        String url = data.getString("url");
                        String adInfo = data.getString("adInfo");
                        this.client.sendReport(url, adInfo, 2306);
                    }
                    Logger.info("CoCoAdSDK-JalvaTiaClient", "mLock.acquire()");
                    // Blocks until the service answers the message just sent.
                    this.client.mLock.acquire();
                    Logger.info("CoCoAdSDK-JalvaTiaClient", "Service respond received.");
                    this.client.mMsgQueue.remove(message);
                } else {
                    // With no Messenger a download is reported as 2206, and the thread exits for
                    // any message taken.
                    if (message.what == 1) {
                        Bundle data = message.getData();
                        String url = data.getString("url");
                        String adInfo = data.getString("adInfo");
                        this.client.sendReport(url, adInfo, 2206);
                    }
                    break;
                }
            } catch (RemoteException e) {
                // A dead binder triggers a new bind; its onServiceConnected starts a new
                // dispatcher.
                this.client.bindToService(false);
                break;
            } catch (InterruptedException e2) {
                Logger.info("CoCoAdSDK-JalvaTiaClient", "Interrupt exception received");
                break;
            }
        }
    }
}
