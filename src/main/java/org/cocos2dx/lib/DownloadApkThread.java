/*
 * Downloads url into file on a background thread and reports result codes to
 * AutoUpdater.updateNotifier. The step counter records how far the work got, so the catch block
 * can map an exception to kCreateFileFail, kWriteFileFail or kUnknownError. The finally block
 * clears AutoUpdater.downloading and disconnects on every path, including the early returns.
 */
package org.cocos2dx.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadApkThread extends Thread {
    final String url;
    final File file;
    
    DownloadApkThread(String url, File file) {
        this.url = url;
        this.file = file;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        int step = 1;
        try {
            // 取得inputStream，并进行读取  
            URL urlClient = null;
            try {
                urlClient = new URL(url);
            } catch (Exception e) {
                // A malformed URL sets step 0 and rethrows, and the outer catch reports it as
                // kUnknownError.
                step = 0;
                throw e;
            }
            step = 1;
            conn = (HttpURLConnection)urlClient.openConnection();
            conn.connect();
            
            // get error  
            if (conn.getResponseCode() >= 400) {
                // Reached for an HTTP status of 400 or above, which is reported as kConnectFail;
                // finally still runs after the return.
                AutoUpdater.logAutoUpdate("\ufffd\ufffd\ufffd\u04f3\ufffd\u02b1("+url+")");
                AutoUpdater.updateNotifier.onDownloadApkResponse(UpdateCallback.kConnectFail);
                return ;
            }
            step = 2;
            // 获得响应数据
            is = conn.getInputStream();
            if (is == null) {
                AutoUpdater.logAutoUpdate("conn.getInputStream \u02a7\ufffd\ufffd");
                AutoUpdater.updateNotifier.onDownloadApkResponse(UpdateCallback.kUnknownError);
                return ;
            }
            
            // 读取数据
            step = 3;
            // Step 3 covers opening the output file, so a failure here is reported as
            // kCreateFileFail.
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int ch = -1;
            int count = 0;
            step = 4;
            // A read result of 0 or -1 ends the loop. The running total is logged after each
            // chunk, e.g. 1024 then 2048 for two full buffers. Errors in this loop or in the
            // closes below fall under step 4 and report kWriteFileFail.
            while( (ch = is.read(buf)) > 0) {
                fos.write(buf, 0, ch);
                count += ch;
                AutoUpdater.logAutoUpdate("download data Bytes:" + count);
            }
            
            AutoUpdater.logAutoUpdate("downlaod complete!");
            fos.close();
            is.close();
            
            AutoUpdater.updateNotifier.onDownloadApkResponse(UpdateCallback.kResponseOK);
            return ;
        } catch (Exception e) {
            AutoUpdater.logAutoUpdate("Step:"+step);
            switch(step) {
                case 3:
                    AutoUpdater.updateNotifier.onDownloadApkResponse(UpdateCallback.kCreateFileFail);
                    break;
                case 4:
                    AutoUpdater.updateNotifier.onDownloadApkResponse(UpdateCallback.kWriteFileFail);
                    break;
                default:
                    AutoUpdater.updateNotifier.onDownloadApkResponse(UpdateCallback.kUnknownError);
                    break;
            }
        } finally {
            AutoUpdater.downloading = false;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
