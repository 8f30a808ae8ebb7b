package com.jalvatia.engine;

import com.jalvatia.v4.util.FileUtils;

class DownloadStarter implements Runnable {
    final DownloadManager2 manager;

    DownloadStarter(DownloadManager2 downloadmanager2) {
        manager = downloadmanager2;
    }

    @Override
    public void run() {
        if (FileUtils.isSdcardReady()) {
            manager.queryPendingRequests();
        }
    }
}
