/*
 * Drives the app's self-update. As an UpdateCallback, it receives AutoUpdater's version-check and
 * APK-download results and posts prompt or error runnables to the UI handler. As a
 * BroadcastReceiver, it handles DownloadManager completion and notification-click broadcasts. The
 * static downloadId, downloading and apkFilePath are shared between the receiver and the static
 * helpers. When a download succeeds, the running activity is told (if there is one), and an
 * install notification is posted under id 31415926, which doInstallAction cancels before
 * installing.
 */
package org.cocos2dx.FishingJoy2;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.io.File;

import org.cocos2dx.lib.AutoUpdater;
import org.cocos2dx.lib.SessionReporter;
import org.cocos2dx.lib.PlatformWrapper;
import org.cocos2dx.lib.UpdateCallback;

public class FishingJoyAutoUpdateNotifier extends BroadcastReceiver implements UpdateCallback{
    /**
     * Cleared when the server's version is not newer than the installed one. The field shares its
     * name with the method below, which Java allows because fields and methods live in separate
     * namespaces.
     */
    public static boolean isNeedUpDate = false;
    public static boolean isDownloading() {
        // Reports true while either this receiver's DownloadManager download or AutoUpdater's own
        // download is in progress.
        return downloading || AutoUpdater.isDownloading();
    }
    static void log(String msg) {
        PlatformWrapper.LogD("FishingJoyAutoUpdateNotifier", msg);
    }

    // for download manger reponse.
    static long downloadId = 0;
    static String apkFilePath = null;
    /**
     * Set true for paused, pending and running statuses, and cleared on success, failure or
     * cancel.
     */
    static boolean downloading = false;

    /**
     * The flag is cleared unconditionally. The DownloadManager entry is removed only on API 9
     * (GINGERBREAD) or later, and only when an id is known. The id is then reset to 0, so a second
     * call is a no-op.
     */
    public static void cancelDownload()
    {
        downloading = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && 0 != downloadId) {
            // cancel previous download
            DownloadManager downloader = (DownloadManager) PlatformWrapper.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            downloader.remove(downloadId);
            downloadId = 0;
        }
    }

    public static void doInstallAction(Context context, String apkFilePath_) {
        log("doInstallAction, apkFilePath: " + apkFilePath_);

        log("cancelInstallNotification");
        NotificationManager notificationManage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This is the same id the install notification is posted under in onReceive, so installing
		// removes that stale prompt.
		notificationManage.cancel(31415926);
        
        AutoUpdater.installApkByActivity(context, apkFilePath_);
    }

    public static String getCheckVersionUrl() {
        String url = SessionReporter.genURLWithOP(SessionReporter.OP_CHECKUPDATE);
        log("getCheckVersionUrl: " + url);
        return url;
    }

    public static boolean isNeedUpDate(){
        return isNeedUpDate;
    }
    @Override
    public void  onCheckVersionResponse(int statusCode) {
        log("onCheckVersionResponse: " + statusCode);
        Activity activity = PlatformWrapper.getActivity();
        Handler handler = PlatformWrapper.getUIHandler();
        // Does nothing unless the UI handler and the activity both exist and the check returned
        // the OK status.
        if (null != handler && null != activity && kResponseOK == statusCode) {
            if (null != AutoUpdater.newVersionName && null != AutoUpdater.newDownloadUrl) {
                // If the server reports version code 12 and the installed code is 12, no prompt is
                // shown.
                if (AutoUpdater.newVersionCode <= PlatformWrapper.getVersionCode()) {
                    isNeedUpDate = false;
                    return;
                }

                log(String.format("New version(%s)(%d) available, url(%s)", AutoUpdater.newVersionName, AutoUpdater.newVersionCode, AutoUpdater.newDownloadUrl));
                // The prompt is posted to the UI handler because this callback may arrive off the
                // UI thread.
                handler.post(new UpdatePromptRunnable(this, activity));
            }
        }
    }

    @Override
    public void onDownloadApkResponse(int statusCode) {
        log("onDownloadApkResponse: " + statusCode);
        Activity activity = PlatformWrapper.getActivity();
        Handler handler = PlatformWrapper.getUIHandler();
        if (null != handler && null != activity) {
            Runnable runnable = null;
            // On success the install prompt is posted. Any other status becomes an error message,
            // such as "return error code:404".
            if (kResponseOK == statusCode) {
                runnable = new InstallPromptRunnable(this);
            }else {
                String  updateErrorText = "return error code:" + statusCode;
                runnable = new UpdateMessageRunnable(this, updateErrorText);
            }
            handler.post(runnable);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log("DownloadReceiver.onReceive: " + action);

        // Only DownloadManager's own broadcasts are handled; other actions are just logged.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) || DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            // response from DownloadManager
            DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // a completed download names itself; the static id is 0 in a restarted process
            Cursor cursor = downloader.query(new DownloadManager.Query().setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId)));
            // No matching download means there is nothing to report. The cursor is closed on this
            // early return as well.
            if(cursor == null || cursor.getCount() <=0) {
               log("DownloadReceiver.onReceive cann't find download query");
               if (cursor != null) {
                   cursor.close();
               }
               return;
            }

            // A click on the download notification is treated as a request to cancel.
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                // cancel download clicked
                log("DownloadManager.ACTION_NOTIFICATION_CLICKED, do cancel download.");
                cursor.close();
                cancelDownload();
                return;
            }

            // download state changed
            cursor.moveToFirst();
            log("Column_id : " + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            log("Column_bytes_downloaded so far : " + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            log("Column last modified timestamp : " + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            log("Column local uri : " + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            log("Column status : " + status);
            log("Column reason : " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // handle download success
                    downloading = false;
                    log("Download successful!");
                    downloadId = 0;

                    // This path does not return: after the in-app prompt, the notification below
                    // is posted as well.
                    if (null != PlatformWrapper.getActivity()) {
                        // Activity running
                        onDownloadApkResponse(kResponseOK);
                    }
                    // push notification
                    log("receive response when app not running!");
                    try{
                            apkFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                if (apkFilePath.startsWith("file://")) {
                                    apkFilePath = apkFilePath.substring(7);
                                }

                                log("pause new apk file path from Cursor:" + apkFilePath);
                                File apk = new File(apkFilePath);
                                // The install notification is posted only when the downloaded file
                                // actually exists.
                                if (apk.exists()) {
                                    log("Create pendingIndent");
                                    Intent applicationintent = new Intent();
                                    applicationintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    applicationintent.setAction(Intent.ACTION_VIEW);
                                    // The APK MIME type makes the tap open the system package
                                    // installer on the file.
                                    applicationintent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");

                                    PendingIntent recintent = PendingIntent.getActivity(context, 0, applicationintent, 0);
                                    String title = context.getResources().getString(R.string.app_name);
                                    String content = context.getResources().getString(R.string.autoupdate_install_prompt_text);
                                    log("Create Notification:" + title + " text:" + content);
                                    Notification nf = new Notification(R.drawable.ic_launcher, content, System.currentTimeMillis());
                                    nf.defaults |= Notification.DEFAULT_SOUND;
                                    nf.defaults |= Notification.DEFAULT_VIBRATE;
                                    nf.flags |= Notification.FLAG_AUTO_CANCEL;
                                    nf.setLatestEventInfo(context, title, content, recintent);

                                    // Send the notification.
                                    // We use a simple integer ID which is unique in our package.
                                    log("Push notification");
                                    NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNM.notify(31415926, nf);
                                }
                    } catch(Exception e) {
                         e.printStackTrace();
                    }
                    break;
                case DownloadManager.STATUS_PAUSED:
                    downloading = true;
                    log("Download paused");
                    break;
                case DownloadManager.STATUS_PENDING:
                    downloading = true;
                    log("Download pending");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    downloading = true;
                    log("Download in progress!");
                    break;
                // A failed download clears the flag but keeps downloadId, so a later
                // cancelDownload still removes the entry.
                case DownloadManager.STATUS_FAILED:
                    downloading = false;
                    // handle download error
                    log("Download failed");
                    break;
                default:
                    log("Unknown status id: " + status);
                    break;
            }
            // Every path that reaches the switch closes the cursor here; the two early returns
            // close it themselves.
            cursor.close();

        }
        else {
            log("DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) = " + DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action));
            log("DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action) = " + DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action));
        }
    }


}
