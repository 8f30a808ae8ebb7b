/*
 * Downloads one byte range, called a section, of a URL into a file in the download directory. It
 * keeps the section's progress in the hound_subConfig table so that a later run resumes where the
 * last one stopped. run raises the thread to background priority, calls loadSectionRecord once,
 * then calls download until it returns false, sleeping 200 ms between attempts. Progress and
 * results reach the Handler as messages: arg1 is the section id, and arg2 is a status or a byte
 * count. The static downloadLock is shared by every instance, so sections of the same URL update
 * the overall hound_config status one at a time.
 */
package com.jalvatia.hound.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import com.jalvatia.hound.device.Logger;

/**
 * 分段下载类
 */
public class ArchiveSectionDownloader implements Runnable {
    private static final String TAG = "ArchiveSectionDownloader";
    // 正在下载
    private static final int STATUS_DOWNLOADING = 1;
    // 下载失败
    private static final int STATUS_DOWNLOADING_FAILED = 2;
    // 下载完成
    static final int STATUS_DOWNLOADED = 3;
    // 开始下载
    static final int MSG_BEGIN_DOWNLOAD_SECTION = 0;
    // 下载中
    static final int MSG_DOWNLOADING_SECTION = 2;
    // 下载完成或失败
    static final int MSG_FINISH_DOWNLOAD_SECTION = 5;

    private String url = null;
    private String filePath = null;
    private String fileName = null;
    /**
     * Bytes of this section received so far, counted from rangeStart. It is restored from the
     * database and used as the resume offset.
     */
    private int downloaded = 0;
    private int sectionId = 0;
    /**
     * rangeStart and rangeEnd go into an inclusive Range header, so the section length is rangeEnd
     * - rangeStart + 1.
     */
    private int rangeStart = 0;
    private int rangeEnd = 0;
    private Context context = null;
    private Handler handler = null;

    private RandomAccessFile outputFile = null;
    /**
     * run increments this after each attempt that asks for a retry. download gives up once it
     * reaches 3, so there are at most four attempts.
     */
    private int retryCount = 0;
    /**
     * Mirrors the last status saved and is read by getDownloadStatus. It is 0 until
     * loadSectionRecord runs.
     */
    private int status = 0;
    // 是否显示开始下载的通知
    private boolean needToShowNotification = true;

    private static Object downloadLock = new Object();

    public ArchiveSectionDownloader(Context context, String url, int start, int end, int sectionId, Handler handler, boolean isWifi) {
        this.url = url;
        this.rangeStart = start;
        this.rangeEnd = end;
        this.sectionId = sectionId;
        this.handler = handler;
        this.context = context;
        try {
            // Mode "rw" creates the file if it is missing. Each section of a URL opens the same
            // path and writes at its own offset. If opening fails, outputFile stays null and run
            // reports failure.
            outputFile = new RandomAccessFile(ArchiveMonitorUtil.getDownloadPath() + File.separator + fileNameOf(url), "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        this.needToShowNotification = isWifi;
        Logger.i(TAG, "id : " + sectionId + ", mRangeStart : " + rangeStart + ", mRangeEnd : " + rangeEnd);
    }

    /**
     * 从url中取得文件名（不含目录部分）
     * @param url 请求url
     * @return 文件名
     */
    private static String fileNameOf(String url) {
        // File.getName keeps only the part after the last separator, so a decoded segment
        // "dir/pkg.apk" yields "pkg.apk".
        String name = Uri.decode(Uri.parse(url).getLastPathSegment());
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * 加载section信息 
     */
    private void loadSectionRecord() {
        status = STATUS_DOWNLOADING;
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        // Looks up the row for this URL and section id, with the url placed inside double quotes
        // in the selection.
        Cursor cursor = db.query("hound_subConfig", new String[]{"*"}, "url=\"" + url + "\" AND sid=" + sectionId, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                fileName = cursor.getString(cursor.getColumnIndex("filename"));
                // 已经下载的大小，上次保存的是downloaded
                downloaded = cursor.getInt(cursor.getColumnIndex("downloaded"));
                try {
                    // An empty file on disk means nothing can be resumed, so the stored count is
                    // dropped and the download restarts at rangeStart.
                    if (0 == outputFile.length()) {
                        downloaded = 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                filePath = ArchiveMonitorUtil.getDownloadPath();
                // No row exists yet, so downloaded stays 0. For url ".../pkg.apk" and section 2,
                // fileName is ".pkg.apk_2.tmp" and target becomes ".pkg.apk_2".
                fileName = "." + fileNameOf(url) + "_" + sectionId + ".tmp";
                ContentValues values = new ContentValues();
                values.put("filename", fileName);
                values.put("filepath", filePath);
                values.put("url", url);
                values.put("start", rangeStart);
                values.put("end", rangeEnd);
                values.put("status", STATUS_DOWNLOADING);
                values.put("lastnettype", ArchiveNetworkUtil.isWifiNetwork(context) ? 1 : 0);
                values.put("sid", sectionId);
                values.put("target", fileName.replace(".tmp", ""));
                db.insert("hound_subConfig", null, values);
            }
            cursor.close();
        }
    }

    /**
     * 保存section信息
     * @param inputStatus 下载状态 
     * @param size 已下载大小
     */
    private void saveProgress(int inputStatus, int size) {
        // Updates the in-memory status as well as the row. If the row is missing, the update
        // matches nothing.
        status = inputStatus;
        ContentValues values = new ContentValues();
        values.put("status", inputStatus);
        values.put("downloaded", size);
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        db.update("hound_subConfig", values, "sid=" + sectionId + " AND url=\"" + url + "\"", null);
    }

    /**
     * 发送下载进度消息
     * @param what 消息id 
     * @param sectionId section id
     * @param statusOrProgress 状态和进度
     * @param url 请求url
     */
    private void postMessage(int what, int sectionId, int statusOrProgress, Object url) {
        // Message.obtain sets the handler as the target. arg2 holds a status for finish messages
        // and the byte count for progress messages.
        Message fetchMsg = Message.obtain(handler, what);
        fetchMsg.arg1 = sectionId;
        fetchMsg.arg2 = statusOrProgress;
        fetchMsg.obj = url;
        handler.sendMessage(fetchMsg);
    }

    /**
     * 设置下载用的httpGet参数
     * @param httpGet 下载的httpGet
     * @param start 请求的开始位置
     * @param end 请求的结束位置
     */
    private void applyRequestHeaders(HttpGet httpGet, int start, int end) {
        httpGet.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        // 库版本信息
        httpGet.setHeader("User-Agent", "SDK3.1.0");
        httpGet.setHeader("Content-Type", "text/html; charset=utf-8");
        // For rangeStart 1000, downloaded 200 and rangeEnd 1999, the header is "bytes=1200-1999".
        httpGet.setHeader("Range", "bytes=" + start + "-" + end);
    }

    /**
     * 更新下载状态，仅当状态更新时更新成功并返回true，其他地方均返回false
     * @param inputStatus 下载状态
     * @return 返回是否更新成功
     */
    private boolean updateConfigStatus(int inputStatus) {
        // Returns true only when the overall row exists and its status differed and was rewritten.
        // Callers hold downloadLock, so among sections of one URL only the first to switch the
        // status sees true.
        boolean updated = false;
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        Cursor cursor = db.query("hound_config", new String[]{"_id", "status"}, "url=\"" + url + "\"", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // 仅当状态更新时才进行更新
                if (cursor.getInt(cursor.getColumnIndex("status")) != inputStatus) {
                    ContentValues values = new ContentValues();
                    values.put("status", inputStatus);
                    db.update("hound_config", values, "url=\"" + url + "\"", null);
                    updated = true;
                }
            }
            cursor.close();
        }
        return updated;
    }

    /**
     * 下载失败后更新状态和进度
     */
    private void markFailed() {
        saveProgress(STATUS_DOWNLOADING_FAILED, downloaded);
        postMessage(MSG_FINISH_DOWNLOAD_SECTION, sectionId, STATUS_DOWNLOADING_FAILED, url);
    }

    /**
     * 开始下载并返回是否需要重试
     * @return 是否需要重试下载
     */
    public boolean download() {
        // true tells run to try again.
        boolean ret = false;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // 30 s read timeout and 10 s connect timeout, on a fresh client for every attempt.
        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
        httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
        HttpGet httpGet = new HttpGet(url);
        // Nothing is requested when the section is already covered. For example, range 0-999 with
        // downloaded 999 gives 999 >= 999.
        if (rangeStart + downloaded >= rangeEnd) {
            // 已下载完成
            saveProgress(STATUS_DOWNLOADED, downloaded);
            postMessage(MSG_FINISH_DOWNLOAD_SECTION, sectionId, STATUS_DOWNLOADED, url);
        } else {
            // 设置起始结束位置
            applyRequestHeaders(httpGet, rangeStart + downloaded, rangeEnd);
            if (needToShowNotification) {
                // The check-and-set in updateConfigStatus must not interleave between sections, or
                // more than one of them could post the begin message.
                synchronized (downloadLock) {
                    // 仅当总状态改变时才显示开始下载
                    boolean needToShow = updateConfigStatus(STATUS_DOWNLOADING);
                    if (needToShow) {
                        Logger.i(TAG, "show start downloading : " + sectionId);
                        // The begin message carries section id 0 and no url.
                        postMessage(MSG_BEGIN_DOWNLOAD_SECTION, 0, 0, null);
                    }
                }
            }
            BufferedInputStream input = null;
            BufferedOutputStream output = null;
            try {
                HttpResponse response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                Logger.i(TAG, "sectionId : " + sectionId + ", statusCode:" + statusCode);
                if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // 32 KB reads on Wi-Fi, 4 KB otherwise.
                        int bufferSize = ArchiveNetworkUtil.isWifiNetwork(context) ? 32768 : 4096;
                        input = new BufferedInputStream(entity.getContent());
                        byte[] buffer = new byte[bufferSize];
                        int count = 0;
                        int actualCount = 0;
                        // 仅更新 25 次
                        int subBase = (rangeEnd - rangeStart + 1 - downloaded) / 25;
                        int subIndex = 0;
                        Logger.i(TAG, "subBase : " + subBase + ", mReceived : " + downloaded + ", mRangeEnd : " + rangeEnd);
                        // a 200 answer ignored the Range and holds the whole file, which goes from the file's start
                        outputFile.seek(statusCode == HttpStatus.SC_OK ? 0 : rangeStart + downloaded);
                        if (null != input && null != buffer) {
                            Logger.i(TAG, "start receiving data : " + sectionId);
                            while ((count = input.read(buffer)) != -1) {
                                outputFile.write(buffer, 0, count);
                                actualCount += count;
                                downloaded += count;
                                // actualCount counts only this attempt, while downloaded is
                                // cumulative, so the thresholds restart from 0 on each retry.
                                if (actualCount >= subBase * (subIndex + 1)) {
                                    subIndex++;
                                    Logger.i(TAG, "mReceived : " + downloaded + ", mSectionId : " + sectionId);
                                    // 每百分之4更新一次进度
                                    saveProgress(STATUS_DOWNLOADING, downloaded);
                                    postMessage(MSG_DOWNLOADING_SECTION, sectionId, downloaded, url);
                                }
                            }
                            Logger.i(TAG, "end receiving data : " + sectionId);
                            // Reached when the stream ends. The section is marked downloaded
                            // without comparing downloaded against the range length.
                            saveProgress(STATUS_DOWNLOADED, downloaded);
                            postMessage(MSG_FINISH_DOWNLOAD_SECTION, sectionId, STATUS_DOWNLOADED, url);
                        }
                        entity.consumeContent();
                    } else {
                        Logger.w(TAG, "response entity is null, retry download");
                        // A missing body is treated like a network error and goes to the retry
                        // logic below.
                        throw new IOException("response entity is null");
                    }
                } else {
                    // an error answer is tried again like a network error, then the section fails
                    throw new IOException("status " + statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = true;
                // 若尝试次数过多，则返回false
                if (retryCount >= 3) {
                    ret = false;
                    markFailed();
                }
                Logger.i(TAG, "Exception sectionId : " + sectionId + ", retryCount : " + retryCount + ", mReceived : " + downloaded);
            } finally {
                if (null != httpClient) {
                    httpClient.clearRequestInterceptors();
                    // Shutting the connection manager down releases this attempt's connections;
                    // the next attempt builds a new client.
                    httpClient.getConnectionManager().shutdown();
                }
                Logger.i(TAG, "finally --- download()  mSectionId : " + sectionId);
                try {
                    if (null != output) {
                        output.close();
                    }
                    if (null != input) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();                
                }
                try {
                    // the file stays open for a retry
                    if (!ret) {
                        outputFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public int getDownloadStatus() {
        return status;
    }

    public int getSize() {
        return downloaded;
    }

    @Override
    public void run() {
        // Background priority keeps section threads from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (null == outputFile) {
            // the file could not be opened: the section fails
            postMessage(MSG_FINISH_DOWNLOAD_SECTION, sectionId, STATUS_DOWNLOADING_FAILED, url);
            return;
        }
        // Runs once: retries resume from the downloaded count that earlier attempts advanced.
        loadSectionRecord();
        boolean retry = download();
        while (retry) {
            retryCount++;
            try {
                // 下载失败后，等待200ms，进行重新下载
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retry = download();
        }
    }
}
