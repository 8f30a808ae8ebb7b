/*
 * Drives the download manager from its message queue, switching on message.what and reading and
 * writing the manager's fields directly. Message 6 picks the next request that may run and starts
 * it. Message 5 moves requests loaded from the database into the queue and sends 6. Messages 0, 1
 * and 2 store the NotificationBuilder from message.obj, report progress and post notifications.
 * Message 3 completes a download and 8 completes a cancel, each nulling currentRequest before the
 * next 6. Message 4 reports an error, 7 cancels the running request, 9 forwards a URL report and
 * 10 starts pre-downloads.
 */
package com.jalvatia.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvatia.v4.storage.DownloadDao;
import com.jalvatia.v4.storage.PreDownloadStore;
import com.jalvatia.v4.notification.NotificationBuilder;
import com.jalvatia.v4.util.Logger;

import java.util.Iterator;
import java.util.List;

class DownloadManagerHandler extends Handler {
    final DownloadManager manager;

    DownloadManagerHandler(DownloadManager downloadManager) {
        super();
        manager = downloadManager;
    }

    @Override
    public void handleMessage(Message message) {
        Logger.info("CoCoAdSDK-DownloadManager", (new StringBuilder()).append("handleMessage, what:").append(message.what).toString());
        switch (message.what) {
            case 6:
                Logger.info("CoCoAdSDK-DownloadManager", "New download request.");
                // Nothing starts while a request is current or the network is down; queued
                // requests wait until message 6 is handled again, and the state is only logged.
                if (manager.currentRequest == null && manager.networkAvailable) {
                    manager.dumpQueue();
                    DownloadRequest downloadrequest;
                    // Drops queue heads that may not run on the current connection until one can
                    // or the queue empties. Off Wi-Fi, a LOW request, a Wi-Fi-only HIGH request
                    // and a HIGH request not in the idle state are all removed from the queue, not
                    // deferred. On Wi-Fi every condition is false, so the head always runs.
                    // Example: off Wi-Fi, a queue of [LOW, HIGH idle not Wi-Fi-only] loses the LOW
                    // one and starts the HIGH one.
                    for (; (downloadrequest = manager.requestQueue.peek()) != null
                            && ((downloadrequest.getPriority() == Priority.LOW && !manager.networkMonitor
                            .isWifi())
                            || (downloadrequest.getPriority() == Priority.HIGH
                            && !downloadrequest.isWifiOnly()
                            && downloadrequest.getState() != DownloadState.idle && !manager.networkMonitor
                            .isWifi()) || downloadrequest.getPriority() == Priority.HIGH
                            && downloadrequest.isWifiOnly() && !manager.networkMonitor.isWifi()); manager.requestQueue
                            .remove(downloadrequest)) {
                    }
                    // the queue ran empty without a request that may run now
                    if (downloadrequest != null) {
                        // The request was only peeked, so it stays at the queue head; case 3
                        // removes it with removeHead once it finishes.
                        manager.currentRequest = downloadrequest;
                        manager.currentRequest.start();
                    }
                } else {
                    Logger.warn(
                            "CoCoAdSDK-DownloadManager",
                            (new StringBuilder())
                                    .append("mCurrentRequest:")
                                    .append(manager.currentRequest)
                                    .append(", mIsNetworkAvailable:")
                                    .append(manager.networkAvailable)
                                    .toString());
                }
                break;

            case 5:
                // The pending list is moved into the queue and cleared under its own lock, so the
                // move and clear happen as one step for any code synchronizing on it.
                manager.dbQueryThread = null;
                synchronized (manager.pendingRequests) {
                    if (!manager.pendingRequests.isEmpty()) {
                        Logger.info(
                                "CoCoAdSDK-DownloadManager",
                                (new StringBuilder()).append("There are ")
                                        .append(manager.pendingRequests.size())
                                        .append(" pending download job found in DB.").toString());
                        manager.requestQueue.addAll(manager.pendingRequests);
                        manager.dumpQueue();
                        manager.pendingRequests.clear();
                        sendEmptyMessage(6);
                    } else {
                        Logger.info("CoCoAdSDK-DownloadManager", "No pending download request in DB.");
                    }
                }
                break;

            case 0:
                // Cases 0 to 3 keep the latest NotificationBuilder in manager.notificationBuilder
                // and read currentRequest directly, so they assume a request is current.
                manager.notificationBuilder = (NotificationBuilder) message.obj;
                manager.reportProgress(EventCode.eventCode25, -1);
                // Here the notification is posted only for an idle request that is not a
                // pre-download.
                if (manager.currentRequest.getState() == DownloadState.idle
                        && !manager.currentRequest.isPreDownload()) {
                    manager.notificationManager.notify(manager.currentRequest.getId(),
                            manager.notificationBuilder.getNotification());
                }
                return;

            case 1:
                manager.notificationBuilder = (NotificationBuilder) message.obj;
                // Any state other than idle or downloading reports eventCode28; an idle or
                // downloading request reports eventCode26.
                if (manager.currentRequest.getState() != DownloadState.idle
                        && manager.currentRequest.getState() != DownloadState.downloading) {
                    manager.reportProgress(EventCode.eventCode28, -1);
                } else {
                    manager.reportProgress(EventCode.eventCode26, -1);
                }
                if (manager.callback != null) {
                    manager.callback.onDownloadUpdated();
                }
                // Only HIGH requests post notifications in cases 1 to 3, so a request lowered by a
                // dismiss broadcast stays silent.
                if (manager.currentRequest.getPriority() == Priority.HIGH) {
                    manager.notificationManager.notify(manager.currentRequest.getId(),
                            manager.notificationBuilder.getNotification());
                }
                return;

            case 2:
                manager.notificationBuilder = (NotificationBuilder) message.obj;
                if (manager.currentRequest.getPriority() == Priority.HIGH) {
                    manager.notificationManager.notify(manager.currentRequest.getId(),
                            manager.notificationBuilder.getNotification());
                }
                return;

            case 3:
                Logger.info("CoCoAdSDK-DownloadManager", "MSG_DOWNLOAD_FINISH");
                manager.notificationBuilder = (NotificationBuilder) message.obj;
                // Pre-downloads are not offered for install; their saved pre-download records are
                // deleted below instead.
                if (!manager.currentRequest.isPreDownload()) {
                    manager.installApk(manager.currentRequest.getFilePath());
                }
                // The package name is read from the downloaded archive, stored with the URL, and
                // set on the request before the eventCode23 report.
                String packageName = manager.getArchivePackageName(manager.currentRequest.getFilePath());

                DownloadDao downloaddao = new DownloadDao();
                downloaddao.updateDownloadInfo(manager.currentRequest.getUrl(), packageName);
                if (manager.currentRequest.isPreDownload()) {
                    (new PreDownloadStore()).deleteRecords(manager.currentRequest.getBaseParams());
                }
                manager.currentRequest.setPackageName(packageName);
                manager.reportProgress(EventCode.eventCode23, -1);
                if (manager.callback != null) {
                    manager.callback.onDownloadFinished();
                }
                if (manager.currentRequest.getPriority() == Priority.HIGH) {
                    manager.notificationManager.notify(manager.currentRequest.getId(),
                            manager.notificationBuilder.getNotification());
                }
                // The finished request leaves the queue and currentRequest is nulled before
                // message 6 is sent, because 6 starts nothing while a request is current.
                manager.notificationBuilder = null;
                manager.requestQueue.removeHead();
                manager.currentRequest.release();
                manager.currentRequest = null;
                if (manager.requestQueue.peek() != null) {
                    sendEmptyMessage(6);
                }
                return;

            case 4:
                Logger.warn("CoCoAdSDK-DownloadManager",
                        (new StringBuilder())
                                .append("Error happens while downloading, errorCode:")
                                .append(message.arg1).toString());
                // An error can arrive with no current request; then only the callback and
                // handleErrorCode run. The error code travels in arg1.
                if (manager.currentRequest != null) {
                    manager.notificationManager.cancel(manager.currentRequest.getId());
                    manager.reportProgress(EventCode.eventCode22, message.arg1);
                }
                if (manager.callback != null) {
                    manager.callback.onDownloadFailed();
                }
                manager.handleErrorCode(message.arg1);
                break;

            case 8:
                Logger.info("CoCoAdSDK-DownloadManager", "Cancel complete.");
                manager.reportProgress(EventCode.eventCode27, -1);
                manager.currentRequest.release();
                manager.currentRequest = null;
                // Unlike case 3, the queue is not changed here, so message 6 examines the current
                // head again.
                sendEmptyMessage(6);
                return;

            case 7:
                Logger.info("CoCoAdSDK-DownloadManager",
                        "We receive a high PRI request, cancel the on-going one.");
                // This only asks the running request to cancel; currentRequest is cleared later in
                // case 8.
                manager.currentRequest.cancel();
                return;

            case 9:
                // Wraps the URL from message.obj with a fixed sub_type and the service version,
                // then posts it to callbackHandler as its message 2, not to this handler's case 2.
                Bundle bundle = new Bundle();
                bundle.putString("url", (String) message.obj);
                bundle.putString("sub_type", "DownloadList");
                bundle.putInt("client_version", EngineConfig.serviceVersion);
                Message report = Message.obtain(manager.callbackHandler, 2);
                report.setData(bundle);
                report.sendToTarget();
                return;

            case 10:
                // Pre-downloads start only on a Wi-Fi connection and only when message.obj is a
                // List; every element is cast to PreDownloadData.
                if (message.obj != null && (message.obj instanceof List)
                        && manager.networkAvailable && manager.networkType == NetworkType.WIFI) {
                    for (Iterator iterator = ((List) message.obj).iterator(); iterator.hasNext();) {
                        PreDownloadData predownloaddata = (PreDownloadData) iterator.next();
                        if (!predownloaddata.isApkDownloaded()) {
                            Logger.info("CoCoAdSDK-DownloadManager", "download predown apk.");
                            manager.startDownload(predownloaddata.getUrl(),
                                    new StringBuilder().append(predownloaddata.getUrl()).append("&")
                                            .append(predownloaddata.getTrackingParams()).toString(),
                                    true);
                        }
                        // The resource fetch is independent of the APK download, and each starts
                        // only if its own flag says it is not downloaded yet.
                        if (!predownloaddata.isResDownloaded()) {
                            Logger.info("CoCoAdSDK-DownloadManager", "download predown res.");
                            ResourceDownloader.getInstance().downloadResource(
                                    predownloaddata.getResUrl(), predownloaddata.getQuery());
                        }
                    }

                }
                break;
        }
    }
}
