/*
 * Starts the update download when the player accepts the new-version prompt. It needs
 * AutoUpdater.newDownloadUrl and shows a toast instead when a download is already running. Below
 * API 9 it passes a file at the root of external storage to AutoUpdater.downloadApk. From API 9 it
 * queues the download with the system DownloadManager into the public Downloads folder and keeps
 * the returned id. Both branches store the target path in apkFilePath, which the install step
 * later reads.
 */
package org.cocos2dx.FishingJoy2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import org.cocos2dx.lib.PlatformWrapper;

class UpdateDownloadListener implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable parent;
    UpdateDownloadListener(UpdatePromptRunnable parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        FishingJoyAutoUpdateNotifier.log("User clicked for downloadApk.");
        if ( org.cocos2dx.lib.AutoUpdater.newDownloadUrl == null ) {
            FishingJoyAutoUpdateNotifier.log("Can't get the AutoUpdater.newDownloadUrl");
        } else {
            // Shows a toast instead of starting a second download.
            if ( FishingJoyAutoUpdateNotifier.isDownloading() ) {
                Toast.makeText(PlatformWrapper.getActivity(), R.string.autoupdate_already_downloading, Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    // No DownloadManager before API 9: download to the root of external storage
                    File externStoragePath = Environment.getExternalStorageDirectory();
                    File destination = new File(externStoragePath, "FishingJoy.apk");
                    FishingJoyAutoUpdateNotifier.apkFilePath = destination.getPath();
                    org.cocos2dx.lib.AutoUpdater.downloadApk(destination);
                } else {
                    try {
                        File files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // mkdir creates only the last directory level. If it fails, the method
                        // returns with no toast and with downloading still false.
                        if (!files.exists()) {
                            if (!files.mkdir()) {
                                FishingJoyAutoUpdateNotifier.log("Cann't create DIRECTORY_DOWNLOADS on external storage!!");
                                return;
                            }
                        }

                        // Set before anything is queued. The catch below resets it if any later
                        // step throws.
                        FishingJoyAutoUpdateNotifier.downloading = true;
                        File destination = new File(files, "FishingJoy.apk");
                        // Any earlier file at this path is removed before the new download is
                        // queued.
                        if (destination.exists()) {
                            destination.delete();
                        }

                        FishingJoyAutoUpdateNotifier.apkFilePath = destination.getPath();
                        FishingJoyAutoUpdateNotifier.log("downloadApk by DownloadManager from:" + org.cocos2dx.lib.AutoUpdater.newDownloadUrl + " to:" + destination.getPath());
                        // Uses the activity held by the prompt runnable rather than
                        // PlatformWrapper.getActivity().
                        DownloadManager downloadManager = (DownloadManager) parent.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // Network type 3 is NETWORK_MOBILE (1) plus NETWORK_WIFI (2), so either
                        // network may carry the download, but roaming is refused.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(org.cocos2dx.lib.AutoUpdater.newDownloadUrl)).setAllowedNetworkTypes(3).setAllowedOverRoaming(false).setTitle(PlatformWrapper.getActivity().getString(R.string.autoupdate_download_title));
                        // This file name must match destination above, or apkFilePath names a
                        // different file.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "FishingJoy.apk");
                        FishingJoyAutoUpdateNotifier.downloadId = downloadManager.enqueue(request);
                    } catch (Exception e) {
                        FishingJoyAutoUpdateNotifier.downloading = false;
                        e.printStackTrace();
                        return;
                    }
                }

                // Both branches reach this once a download has started. The early returns above
                // skip it.
                Toast.makeText(PlatformWrapper.getActivity(), R.string.autoupdate_download_started, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
