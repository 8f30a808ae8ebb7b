/*
 * Client side of a Messenger-based link to the engine service, kept as one process-wide instance.
 * Callers register with initialize and unregister with uninitialize; the first registration binds
 * the service and the last one unbinds. Each public request is packed into a Message with a reply
 * Messenger and placed in a priority queue; a MessageDispatcher thread, started on connection,
 * sends one message at a time and waits on mLock until ClientHandler sees the acknowledgement.
 * App-list and pre-download replies reach the caller's Handler as what=1 and what=2 with the list
 * in obj.
 */
package com.jalvatia.engine;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import com.jalvatia.v4.u.ToastMessages;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public class JalvaTiaClient {
    private static JalvaTiaClient sInstance = null;
    private static int sQueueCapacity = 5;
    /**
     * Static, so the dispatcher, receiver and connection all see the same bound Messenger; null
     * means not connected and makes the dispatcher stop.
     */
    static Messenger sService = null;
    Context mContext = null;
    /**
     * ClientHandler is built without an explicit Looper, so it uses the Looper of the thread
     * constructing the client, and replies are handled there; its Messenger is attached to every
     * request as replyTo.
     */
    private Handler mReplyHandler = new ClientHandler(this);
    private Messenger mMessenger = new Messenger(this.mReplyHandler);
    MessageQueue mMsgQueue = new MessageQueue(sQueueCapacity, new MessagePriorityComparator());
    private Handler mHandler = null;
    /**
     * Objects that currently need the service; the bind lives while this list is non-empty, and an
     * object is only counted once.
     */
    private ArrayList<Object> connections = new ArrayList<>();
    /**
     * True from initialize's bind call until onServiceConnected, marking a bind in progress so a
     * second initialize does not bind again.
     */
    boolean bBindService = false;
    /**
     * No permit: the dispatcher waits for one after each send, and ClientHandler gives it when
     * the service acknowledges that message.
     */
    Semaphore mLock = new Semaphore(0);
    /**
     * Set when the service sends what=1000 and read when the service stops or disconnects to
     * decide whether to bring it back.
     */
    boolean mReStartMyService = false;
    private BroadcastReceiver mReceiver = new ClientReceiver(this);
    Thread thread = null;
    Runnable msgDispatcher = new MessageDispatcher(this);
    ServiceConnection conn = new ClientServiceConnection(this);
    private ActivityManager mActivityManager = null;

    private JalvaTiaClient(Context context, Handler handler) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "Construct JalvaTiaClient");
        // Keeping the application context lets the client outlive the component it was created
        // from.
        this.mContext = context.getApplicationContext();
        this.mHandler = handler;
        this.mActivityManager = (ActivityManager) this.mContext.getSystemService("activity");
    }

    /**
     * Returns null for a null context. Once an instance exists, later calls return it and ignore
     * their context and handler, so the reply Handler is the one given on the first call after
     * each teardown.
     */
    public static synchronized JalvaTiaClient getInstance(Context context, Handler handler) {
        JalvaTiaClient jalvaTiaClient;
        synchronized (JalvaTiaClient.class) {
            Logger.info("CoCoAdSDK-JalvaTiaClient", "getInstance");
            if (context == null) {
                Logger.error("CoCoAdSDK-JalvaTiaClient", "Invalid parameters, context is null");
                jalvaTiaClient = null;
            } else {
                if (sInstance == null) {
                    sInstance = new JalvaTiaClient(context, handler);
                }
                jalvaTiaClient = sInstance;
            }
        }
        return jalvaTiaClient;
    }

    public void uninitialize(Object obj) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "unInitialize, object:" + obj + ", connections.size:" + this.connections.size() + ", sService:" + sService);
        dumpConnections();
        // Only a registered object can trigger teardown; removing an unknown one just logs. A bind
        // still waiting for its connection is released too.
        if (!this.connections.remove(obj)) {
            Logger.warn("CoCoAdSDK-JalvaTiaClient", "Try to remove an unknown object");
        } else if ((sService != null || this.bBindService) && this.connections.isEmpty()) {
            Logger.info("CoCoAdSDK-JalvaTiaClient", "No app need service, unbindService");
            // Teardown order: stop receiving lifecycle broadcasts, stop the dispatcher, then
            // unbind. Clearing sInstance makes the next getInstance build a fresh client.
            this.mContext.unregisterReceiver(this.mReceiver);
            stopDispatcher();
            this.mContext.unbindService(this.conn);
            this.mContext = null;
            sService = null;
            sInstance = null;
        }
    }

    private void dumpConnections() {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "============DUMP CONNECTION BEGIN===========");
        Iterator<Object> it = this.connections.iterator();
        while (it.hasNext()) {
            Logger.info("CoCoAdSDK-JalvaTiaClient", "connection:" + it.next());
        }
        Logger.info("CoCoAdSDK-JalvaTiaClient", "============DUMP CONNECTION END============");
    }

    final void dumpQueue() {
        Iterator<Message> it = this.mMsgQueue.iterator();
        Logger.info("CoCoAdSDK-JalvaTiaClient", "Queue Size:" + this.mMsgQueue.size());
        Logger.info("CoCoAdSDK-JalvaTiaClient", "=============DUMP QUEUE BEGIN==============");
        while (it.hasNext()) {
            Logger.info("CoCoAdSDK-JalvaTiaClient", "Msg:" + it.next().what);
        }
        Logger.info("CoCoAdSDK-JalvaTiaClient", "=============DUMP QUEUE END================");
    }

    public void initialize(Object obj) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "initialize, object:" + obj + ", connections.size:" + this.connections.size() + ", sService:" + sService);
        dumpConnections();
        // Re-registering the same object does nothing. Binding starts only when there is neither a
        // Messenger nor a bind in progress, so several callers share one connection.
        if (!this.connections.contains(obj)) {
            if (sService == null && !this.bBindService) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(EngineConfig.actionServiceReadyToStop);
                intentFilter.addAction(EngineConfig.actionServiceRestartComplete);
                this.mContext.registerReceiver(this.mReceiver, intentFilter);
                bindToService(false);
                this.bBindService = true;
            }
            this.connections.add(obj);
        }
    }

    public void requestAppList() {
        if (!FileUtils.isNetworkAvailable()) {
            // Without a network a caller with a handler still gets what=1, but with no obj attached.
            if (this.mHandler != null) {
                this.mHandler.sendMessage(Message.obtain(null, 1));
            }
            return;
        }
        dumpConnections();
        // Request codes: 1 download, 2 report, 3 app list, 4 built-in app, 5 pre-download list, 6
        // ready ads, all queued at priority 0.
        Message buildMessage = buildMessage(0, 3);
        this.mMsgQueue.enqueue(buildMessage);
    }

    /**
     * The priority goes in arg1. Every request carries the reply Messenger and the client version,
     * so the service can answer and check compatibility.
     */
    private Message buildMessage(int priority, int what) {
        Message obtain = Message.obtain(null, what);
        obtain.arg1 = priority;
        obtain.replyTo = this.mMessenger;
        Bundle bundle = new Bundle();
        bundle.putInt("client_version", EngineConfig.serviceVersion);
        obtain.setData(bundle);
        return obtain;
    }

    public void requestDownload(String url, String adInfo) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "requestDownload, sService:" + sService + ", url:" + (url == null ? "null" : url) + ", adInfo:" + (adInfo == null ? "null" : adInfo));
        dumpConnections();
        // Report codes for this request: 2201 missing argument, 2205 no network, 2305 queued; the
        // dispatcher adds 2306 when it sends the message and 2206 when no service is bound.
        if (url == null || adInfo == null) {
            sendReport(url, adInfo, 2201);
            return;
        }
        if (!FileUtils.isNetworkAvailable()) {
            Toast.makeText(this.mContext, ToastMessages.unavailableMessage, Toast.LENGTH_SHORT).show();
            sendReport(url, adInfo, 2205);
            return;
        }
        Message buildMessage = buildMessage(0, 1);
        Bundle data = buildMessage.getData();
        data.putString("url", url);
        data.putString("adInfo", adInfo);
        buildMessage.setData(data);
        this.mMsgQueue.enqueue(buildMessage);
        sendReport(url, adInfo, 2305);
    }

    public void submitReport(String url, String subType) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "submitReport, sService:" + sService + ", url:" + url + ", subType:" + subType);
        dumpConnections();
        // A null url or subType drops the report without any notice.
        if (url != null && subType != null) {
            Message buildMessage = buildMessage(0, 2);
            Bundle data = buildMessage.getData();
            data.putString("url", url);
            data.putString("sub_type", subType);
            buildMessage.setData(data);
            this.mMsgQueue.enqueue(buildMessage);
        }
    }

    public void installBuiltInApp(String packageName, String fileName, String adInfo, String appInfo, int adType, boolean isInner) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "installBuiltInApp, sService:" + sService + ", packageName:" + packageName);
        dumpConnections();
        if (!FileUtils.isNetworkAvailable()) {
            Toast.makeText(this.mContext, ToastMessages.unavailableMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        Message buildMessage = buildMessage(0, 4);
        Bundle data = buildMessage.getData();
        data.putString("build_in_app_name", packageName);
        // Requests from this method always ask for no notification.
        data.putBoolean("show_notification", false);
        data.putBoolean("isInner", isInner);
        data.putString("filename", fileName);
        data.putString("adinfo", adInfo);
        data.putString("appInfo", appInfo);
        data.putInt("adType", adType);
        buildMessage.setData(data);
        this.mMsgQueue.enqueue(buildMessage);
    }

    public void getPreDownloadList(String appId, String version) {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "getPreDownloadList");
        // With no network the request is skipped and the caller's Handler hears nothing.
        if (FileUtils.isNetworkAvailable()) {
            dumpConnections();
            Message buildMessage = buildMessage(0, 5);
            Bundle data = buildMessage.getData();
            data.putString("pid", appId);
            data.putString("appv", version);
            buildMessage.setData(data);
            this.mMsgQueue.enqueue(buildMessage);
        }
    }

    public void getPreDownloadReadyAds() {
        Logger.info("CoCoAdSDK-JalvaTiaClient", "getPreDownloadReadyAds");
        if (FileUtils.isNetworkAvailable()) {
            dumpConnections();
            this.mMsgQueue.enqueue(buildMessage(0, 6));
        }
    }

    /**
     * Runs on the reply thread. The class loader is set before unparceling so Parcelable classes
     * from the app can be rebuilt; if the handler or context is gone, as after uninitialize, the
     * reply is dropped.
     */
    void deliverAppList(Message message) {
        Bundle data = message.getData();
        if (this.mHandler != null && this.mContext != null) {
            data.setClassLoader(this.mContext.getClassLoader());
            ArrayList parcelableArrayList = data.getParcelableArrayList("app_list");
            Message obtain = Message.obtain(null, 1);
            obtain.obj = parcelableArrayList;
            this.mHandler.sendMessage(obtain);
        }
    }

    /**
     * Same as deliverAppList for the predown_list key, forwarded as what=2.
     */
    void deliverPreDownloadList(Message message) {
        Bundle data = message.getData();
        if (this.mHandler != null && this.mContext != null) {
            data.setClassLoader(this.mContext.getClassLoader());
            ArrayList parcelableArrayList = data.getParcelableArrayList("predown_list");
            Message obtain = Message.obtain(null, 2);
            obtain.obj = parcelableArrayList;
            this.mHandler.sendMessage(obtain);
        }
    }

    final void sendReport(String url, String adInfo, int code) {
        // Sends a tracking request built from url, adInfo, EventCode.eventCode22 and the given
        // result code.
        DownloadUrlBuilder.execute(DownloadUrlBuilder.createRequest(url, adInfo, EventCode.eventCode22, code), this.mContext);
    }

    /**
     * restart=true marks the start as a self-restart through the restart_by_me extra. The service
     * is started before binding, so it keeps running after unbind.
     */
    void bindToService(boolean restart) {
        // Binds to the package of an already running JalvaTiaService when there is one, otherwise
        // to this app's own package.
        String findServicePackage = findServicePackage();
        Logger.info("CoCoAdSDK-JalvaTiaClient", "doBindService, packageName:" + findServicePackage);
        Intent intent = new Intent("com.jalvatia.service");
        if (findServicePackage != null) {
            intent.setPackage(findServicePackage);
        } else {
            intent.setPackage(this.mContext.getPackageName());
        }
        if (restart) {
            intent.putExtra("restart_by_me", true);
        }
        this.mContext.startService(intent);
        this.mContext.bindService(intent, this.conn, Context.BIND_AUTO_CREATE);
    }

    // Picks the running JalvaTiaService with the highest pid, if any.
    private String findServicePackage() {
        RunningServiceInfo runningServiceInfo;
        String packageName;
        // Scans at most 100 running services and keeps only those whose class name matches
        // exactly. Example: matches with pid 1200 and 3400 yield the package of pid 3400; no match
        // yields null. The loop variable falls back to bestMatch on each non-match, so after the
        // loop it holds the best one.
        Iterator<RunningServiceInfo> it = this.mActivityManager.getRunningServices(100).iterator();
        RunningServiceInfo bestMatch = null;
        while (true) {
            if (!it.hasNext()) {
                runningServiceInfo = bestMatch;
                break;
            }
            runningServiceInfo = it.next();
            if (!runningServiceInfo.service.getClassName().equals("com.jalvatia.engine.JalvaTiaService")) {
                runningServiceInfo = bestMatch;
            } else if (bestMatch == null || runningServiceInfo.pid > bestMatch.pid) {
                bestMatch = runningServiceInfo;
            }
        }
        if (runningServiceInfo != null) {
            Logger.info("CoCoAdSDK-JalvaTiaClient", "Found a running service, bind to:" + runningServiceInfo.service.getPackageName());
            packageName = runningServiceInfo.service.getPackageName();
        } else {
            packageName = null;
        }
        return packageName;
    }

    /**
     * Interrupts the dispatcher and waits for it to exit; if the waiting thread is itself
     * interrupted, the field keeps the old thread. Calling it with no dispatcher running does
     * nothing.
     */
    final void stopDispatcher() {
        if (this.thread != null) {
            this.thread.interrupt();
            try {
                this.thread.join();
                this.thread = null;
            } catch (InterruptedException e) {
            }
        }
    }
}
