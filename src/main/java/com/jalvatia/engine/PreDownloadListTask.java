/*
 * Fetches the pre-download list and hands stored entries to the manager. run needs an SD card
 * directory. If the manager finds today's stamp under the data directory, it only reloads stored
 * entries. Otherwise it requests the list, and on success writes the stamp, saves each entry with
 * pre-download and ad-type parameters appended, and reloads.
 */
package com.jalvatia.engine;

import com.jalvatia.exception.PBException;
import com.jalvatia.response.ResponseParser;
import com.jalvatia.v4.storage.PreDownloadStore;
import com.jalvatia.v4.net.AdHttpClient;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;

import java.io.File;

public class PreDownloadListTask implements Runnable {
    final DownloadManager manager;
    private String pid;
    /**
     * 应用程序版本
     */
    private String appVersion;

    public PreDownloadListTask(DownloadManager downloadManager, String pid, String appVersion) {
        manager = downloadManager;
        this.pid = pid;
        this.appVersion = appVersion;
    }

    @Override
    public void run() {
        Logger.info("CoCoAdSDK-DownloadManager", "begin get predownload list.");
        String baseDir = FileUtils.getSdcardDir();
        if (baseDir == null) {
            Logger.info("CoCoAdSDK-DownloadManager",
                    "sdcard not exits or make dirs failed.");
            return;
        }

        String fullPath = baseDir + File.separator + EngineConfig.dataDir;

        if (manager.isTodayStamp(fullPath)) {
            Logger.info("CoCoAdSDK-DownloadManager", "today has get list yet.");
            manager.loadPreDownloads();
        } else {
            // 列表请求url
            String url = DownloadUrlBuilder.buildPreDownloadListUrl(pid, appVersion);

            try {
                AdHttpClient client = AdHttpClient.getInstance(manager.context);
                String content = client.request(String.class, url, "GET", null);
                ResponseParser listParser = new ResponseParser();
                listParser.parse(content);
                // The stamp is written only after a successful response, so a failed or
                // unsuccessful fetch is attempted again on the next run.
                if (listParser != null && listParser.isSuccess()) {
                    Logger.info("CoCoAdSDK-DownloadManager", "get predown list return.");
                    manager.writeTimestamp(fullPath);
                    PreDownloadStore fileHelper = new PreDownloadStore();
                    for (PreDownloadData data : listParser.getPreDownloadList()) {
                        data.url = data.url + "&pred=1&adtype="
                                + data.adType;
                        data.query = "pid=" + pid + "&appv=" + appVersion;

                        fileHelper.save(data);
                    }
                    manager.loadPreDownloads();
                }
            } catch (PBException e) {
                e.printStackTrace();
            }
        }
    }

}
