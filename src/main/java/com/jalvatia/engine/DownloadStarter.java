/*
 * Runnable that has the manager query pending requests only when FileUtils reports the SD card
 * ready.
 */
package com.jalvatia.engine;

import com.jalvatia.v4.util.FileUtils;

class DownloadStarter implements Runnable {
    final DownloadManager manager;

    DownloadStarter(DownloadManager downloadManager) {
        manager = downloadManager;
    }

    @Override
    public void run() {
        if (FileUtils.isSdcardReady()) {
            manager.queryPendingRequests();
        }
    }
}
