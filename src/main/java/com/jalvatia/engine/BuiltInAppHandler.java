/*
 * Installs a bundled APK through messages on one Looper: what=0 decides whether to launch,
 * install, simulate progress or copy, what=1 copies the opened asset stream into the target file
 * in 20 KiB chunks, and what=3 animates a progress bar for a file already on disk. The input
 * stream, output file and size are fields because what=0 opens them and what=1 consumes them.
 * Notification id 0 carries both progress and completion, and each path that starts at what=0 ends
 * with what=1001 on the service's handler.
 */
package com.jalvatia.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvatia.v4.notification.NotificationBuilder;
import com.jalvatia.v4.storage.PreDownloadStore;
import com.jalvatia.v4.u.ToastMessages;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class BuiltInAppHandler extends Handler {
    private String adInfo;
    private int adType;
    private boolean autoInstall;
    private byte[] buf;
    private final int bufSize;
    private int fileSize;
    private String fileName;
    private String filePath;
    private InputStream is;
    private NotificationManager mNotificationManager;
    private NotificationBuilder notificationBuilder;
    private RandomAccessFile out;
    private String packageName;
    private String appInfo;
    private boolean showNotification;
    final JalvaTiaService service;

    BuiltInAppHandler(JalvaTiaService jalvaTiaService, Looper looper, String packageName, String fileName, String adInfo, String appInfo, int adType, boolean autoInstall) {
        super(looper);
        this.service = jalvaTiaService;
        // Chunk size in bytes for each read of the copy loop; buf is allocated once at this size
        // and reused for every read.
        this.bufSize = 20480;
        this.buf = new byte[this.bufSize];
        this.fileName = fileName;
        this.autoInstall = autoInstall;
        this.adInfo = adInfo;
        this.appInfo = appInfo;
        this.adType = adType;
        this.mNotificationManager = (NotificationManager) jalvaTiaService.getSystemService("notification");
        this.notificationBuilder = new NotificationBuilder(this.service);
        // The target path is the storage directory plus the caller's file name, so a name with
        // separators or '..' can point elsewhere; handleMessage checks it with isInStorageDir
        // before any file access.
        this.filePath = FileUtils.getStorageDir() + File.separator + this.fileName;
        this.packageName = packageName;
    }

    private void showProgressNotification() {
        this.notificationBuilder.setTitle(this.fileName);
        this.notificationBuilder.setProgress(0, 0, true);
        this.notificationBuilder.setContentText(ToastMessages.downloadingText);
        this.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        this.notificationBuilder.setTicker(ToastMessages.downloadPrefix + " " + this.fileName);
        // Using hashCode() as the request code keeps the PendingIntents of separate handlers
        // apart.
        this.notificationBuilder.setContentIntent(PendingIntent.getBroadcast(this.service, hashCode(), createResultIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Only changes the builder; nothing appears until a later notify call posts the built
     * notification.
     */
    private void updateProgress(int percent) {
        this.notificationBuilder.setProgress(100, percent, false);
    }

    private void installApk(String str) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(str)), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.startActivity(intent);
    }

    /**
     * True when the pre-download store holds a download record for the given ad info; with
     * autoInstall false and no record, what=0 takes the simulated-progress route instead of
     * installing at once.
     */
    private boolean isFileValid(String str) {
        return new PreDownloadStore().hasDownloadRecord(str);
    }

    /**
     * Resolves both paths canonically, so '..' and symlinks are collapsed, then requires the
     * target to lie strictly below the storage directory. Example: base /s gives prefix /s/;
     * /s/a.apk passes, /s/../t.apk becomes /t.apk and fails, /sx/a.apk fails because the prefix
     * keeps its trailing separator, and /s/ canonicalizes to /s and fails. Any IOException counts
     * as outside.
     */
    private boolean isInStorageDir(String path) {
        try {
            String base = new File(String.valueOf(FileUtils.getStorageDir()) + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Switches the shared builder to its finished state, and auto-cancel removes the notification
     * when tapped; the pending intent uses the same request code as the progress one, so
     * FLAG_UPDATE_CURRENT updates that same intent rather than adding another.
     */
    private void showFinishedNotification() {
        this.notificationBuilder.setContentText(ToastMessages.downloadDone);
        this.notificationBuilder.setProgress(0, 0, false);
        this.notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        PendingIntent broadcast = PendingIntent.getBroadcast(this.service, hashCode(), createResultIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        this.notificationBuilder.setAutoCancel(true);
        this.notificationBuilder.setContentIntent(broadcast);
    }

    private Intent createResultIntent() {
        Intent intent = new Intent(EngineConfig.actionDownloadFinishPending);
        intent.putExtra("full_path", this.filePath);
        intent.putExtra("pkg_name", this.packageName);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        return intent;
    }

    private void recordDownload() {
        new PreDownloadStore().writeDownloadRecord(this.adType, this.adInfo);
    }

    private void recordInstall() {
        new PreDownloadStore().writeInstallRecord(this.adInfo, this.appInfo);
    }

    private void clearAdInfo() {
        new PreDownloadStore().clearRecord(this.adInfo);
    }

    @Override
    public void handleMessage(Message message) {
        // Codes are internal to this handler: 0 starts, 1 copies, 3 simulates progress, anything
        // else is ignored. Completion is reported to the service handler with what=1001, never to
        // this handler.
        switch (message.what) {
            case 0:
                // An already installed package is launched rather than reinstalled; if it has no
                // launch intent nothing opens, but 1001 is still sent.
                if (this.service.isAppInstalled(this.packageName)) {
                    Intent launchIntent = this.service.packageManager.getLaunchIntentForPackage(this.packageName);
                    if (launchIntent != null) {
                        this.service.startActivity(launchIntent);
                    }
                    this.service.handler.sendEmptyMessage(1001);
                    return;
                } else if (!isInStorageDir(this.filePath)) {
                    Logger.error("CoCoAdSDK-JalvaTiaService", "Invalid file name:" + this.fileName);
                    this.service.handler.sendEmptyMessage(1001);
                    return;
                } else if (new File(this.filePath).exists()) {
                    // For an existing file: with autoInstall off and no download record for
                    // adInfo, a progress notification is posted and what=3 animates it before
                    // installing; otherwise the installer opens at once. Example:
                    // autoInstall=false with a stored record goes straight to install.
                    if (!this.autoInstall && !isFileValid(this.adInfo)) {
                        showProgressNotification();
                        this.mNotificationManager.notify(0, this.notificationBuilder.build());
                        sendEmptyMessage(3);
                        return;
                    } else {
                        installApk(this.filePath);
                        this.service.handler.sendEmptyMessage(1001);
                        return;
                    }
                } else {
                    Logger.info("CoCoAdSDK-JalvaTiaService", "MSG_BUILT_IN_APP_DOWNLOAD_START");
                    // The bundled app is copied out of the assets into the storage directory.
                    try {
                        this.is = this.service.getAssets().open("random");
                        // fileSize comes from available() on the just-opened stream; what=1 treats
                        // this number as the full length.
                        this.fileSize = this.is.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an open failure is is normally still null, so this close only runs
                        // when open returned and available() threw.
                        if (this.is != null) {
                            try {
                                this.is.close();
                                this.is = null;
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                this.is = null;
                            }
                        }
                        this.service.handler.sendEmptyMessage(1001);
                        return;
                    }
                    try {
                        // Mode rw creates the file, which was just found absent; if that fails the
                        // open input stream is closed here because what=1 will not run.
                        this.out = new RandomAccessFile(this.filePath, "rw");
                    } catch (FileNotFoundException e3) {
                        e3.printStackTrace();
                        this.out = null;
                        try {
                            this.is.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                        this.is = null;
                        this.service.handler.sendEmptyMessage(1001);
                        return;
                    }
                    if (this.showNotification) {
                        showProgressNotification();
                        this.mNotificationManager.notify(0, this.notificationBuilder.build());
                    }
                    sendEmptyMessage(1);
                    return;
                }
            case 1:
                Logger.info("CoCoAdSDK-JalvaTiaService", "MSG_BUILT_IN_APP_DOWNLOAD_ON_GOING");
                int written = 0;
                try {
                    while (true) {
                        int read = this.is.read(this.buf, 0, this.bufSize);
                        if (read == -1) {
                            break;
                        }
                        this.out.write(this.buf, 0, read);
                        written += read;
                        // Percent is computed in float and rounded: 10240 of 40960 bytes gives 25,
                        // and 1 of 3 bytes gives 33.
                        int percent = Math.round(((float) written) / ((float) this.fileSize) * 100.0f);
                        Logger.info("CoCoAdSDK-JalvaTiaService", "totalWriten:" + written + ", mFileSize:" + this.fileSize);
                        // Completion fires only when the running total equals fileSize exactly;
                        // the loop then goes on until read returns -1.
                        if (written == this.fileSize) {
                            Logger.info("CoCoAdSDK-JalvaTiaService", "Before send MSG_BUILT_IN_APP_DOWNLOAD_FINISH");
                            this.mNotificationManager.cancel(0);
                            if (this.showNotification) {
                                showFinishedNotification();
                                this.mNotificationManager.notify(0, this.notificationBuilder.build());
                            }
                            installApk(this.filePath);
                            this.service.handler.sendEmptyMessage(1001);
                        } else {
                            if (this.showNotification) {
                                updateProgress(percent);
                                this.mNotificationManager.notify(0, this.notificationBuilder.build());
                                // The 200 ms pause per chunk only happens when notifications are
                                // shown; an interrupt here ends the copy through the
                                // InterruptedException branch.
                                Thread.sleep(200);
                            }
                        }
                    }
                } catch (IOException e5) {
                    Logger.error("CoCoAdSDK-JalvaTiaService", "IOException:" + e5.getMessage());
                } catch (InterruptedException e6) {
                    Logger.error("CoCoAdSDK-JalvaTiaService", "InterruptedException:" + e6.getMessage());
                } finally {
                    // Whatever the outcome of the copy, both stream fields are closed where
                    // possible and cleared here, and 1001 is sent.
                    try {
                        if (this.is != null) {
                            this.is.close();
                            this.is = null;
                        }
                        if (this.out != null) {
                            this.out.close();
                            this.out = null;
                        }
                    } catch (IOException e7) {
                        Logger.error("CoCoAdSDK-JalvaTiaService", "IOException:" + e7.getMessage());
                        this.is = null;
                        this.out = null;
                    }
                    this.service.handler.sendEmptyMessage(1001);
                }
                return;
            case 3:
                Logger.info("CoCoAdSDK-JalvaTiaService", "MSG_PRE_DOWNLOAD_AD_ON_GOING");
                // The file is already on disk; the progress shown here is only simulated.
                int percent = 0;
                // Five steps of 20 at one-second intervals: percent runs 20, 40, 60, 80, 100, so
                // this blocks the Looper for about five seconds; interrupts are ignored.
                while (percent < 100) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e8) {
                    }
                    percent += 20;
                    updateProgress(percent);
                }
                showFinishedNotification();
                Logger.info("CoCoAdSDK-JalvaTiaService", "finish predown notification progress.");
                this.mNotificationManager.notify(0, this.notificationBuilder.build());
                // The ad's old record is cleared before the download and install records are
                // written from adType, adInfo and appInfo, and only then is the installer opened.
                clearAdInfo();
                recordDownload();
                recordInstall();
                installApk(this.filePath);
                this.service.handler.sendEmptyMessage(1001);
                return;
            default:
                return;
        }
    }
}
