/*
 * Keeps a persistent list of resource downloads keyed by uuid, starts and cancels them through a
 * DownloadManager, and reports outcomes to the server over RPC. The task list is loaded from a
 * serialized config file at construction and rewritten when a task is added or completes. A second
 * map holds the Future of each download that is actually running. addDownloadTask and checkNetwork
 * use each ResMeta's network check to decide whether to call startDownload. Its callbacks verify
 * the temp file's md5, move it to the final path, update state through the tunnel and clear the
 * task. Every public method except the constructor synchronizes on this object, and the callbacks
 * take the same lock before touching the maps.
 */
package com.alipay.mobile.datatunnel.ext.download;

import android.os.Bundle;

import com.alipay.mobile.datatunnel.ext.AlipayDataTunnel;
import com.alipay.mobile.datatunnel.ext.AlipayDataTunnelUtil;
import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.OPState;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.State;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.DataTunnelFacade;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadResultReq;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ReportStatusReq;
import com.download.DownloadManager;
import com.download.RpcFactory;
import com.download.http.RpcException;
import com.download.log.LogCatLog;
import com.download.trans.Request;
import com.download.trans.Response;
import com.download.trans.TransportCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class DownloadMgr {
    private static final String TAG = "AlipayDataTunnel/DownloadMgr";
    /**
     * Source of the context, config files, metas, RPC factory, executor and state changes used
     * throughout.
     */
    AlipayDataTunnel mDataTunnel;

    /**
     * Name of the saved task list; writes first go to a sibling file whose name is this prefixed
     * by the package name.
     */
    private static final String TASK_CONFIG = ".task.config"; // 下载任务配置文件
    private DownloadManager mDownloadManager;

    /**
     * Every task added and not yet completed or stopped, including ones waiting for network or
     * left after a failure. A successful cache read replaces this reference.
     */
    Map<String, DownloadTask> mDownloadTaskList; // 记录下载任务列表
    /**
     * Only downloads with a live Future. A uuid leaves this map on pause, stop, failure or
     * completion, but it leaves mDownloadTaskList only on stop or completion.
     */
    Map<String, Future<?>> mCurrentDownloads; // 记录正在下载的任务

    private RpcFactory mRpcFactory;

    // 记录上次下载进度
    int progress = 0;

    public DownloadMgr(AlipayDataTunnel dataTunnel) {
        mDataTunnel = dataTunnel;

        mDownloadManager = new DownloadManager(mDataTunnel.getContext());

        // Return value ignored; a failed or missing read is detected by the map still being null
        // just below.
        readDownloadListFromConfig();
        if (mDownloadTaskList == null) {
            // 之前没有下载任务列表或者读取失败
            // 新建下载任务管理列表
            mDownloadTaskList = new ConcurrentHashMap<String, DownloadTask>();
        }
        // A plain HashMap, guarded by this object's lock, which the download callbacks take too.
        mCurrentDownloads = new HashMap<String, Future<?>>();

        mRpcFactory = mDataTunnel.getRpcFactory();
    }

    // 从配置文件读取下载列表
    private boolean readDownloadListFromConfig() {
        boolean bReadDownloadList = false;

        FileInputStream fiStream = null;
        ObjectInputStream oiStream = null;
        File configFile = mDataTunnel.getConfigFile(TASK_CONFIG);

        if (configFile != null && configFile.exists()) {

            try {
                fiStream = new FileInputStream(configFile);
                oiStream = new ObjectInputStream(fiStream);
                mDownloadTaskList = (Map<String, DownloadTask>) oiStream.readObject();
                bReadDownloadList = true;
            } catch (Exception e) {
                // An unreadable file is removed so later reads do not hit it again; the next write
                // creates a fresh one.
                configFile.delete();
                e.printStackTrace();
                LogCatLog.e(TAG, e);
            } finally {
                try {
                    if (oiStream != null) {
                        oiStream.close();
                    }
                    if (fiStream != null) {
                        fiStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogCatLog.e(TAG, e);
                }
            }
        } else {
            // 没有任务列表配置文件, 直接读取失败
        }

        return bReadDownloadList;
    }

    // 向服务器上报任务状态
    final void reportStatus(final String uuid, Bundle bundle, boolean success) {
        LogCatLog.d(TAG, "start reportStatus: " + uuid + ", succes: " + success);

        // 先上报状态
        AlipayDataTunnelUtil.versionInfo();
        DataTunnelFacade dataTunnelFacade = mRpcFactory.getRpcProxy(DataTunnelFacade.class);
        ReportStatusReq reportStatusReq = new ReportStatusReq();

        List<DownloadResultReq> downloadResults = new ArrayList<DownloadResultReq>();
        DownloadResultReq downloadResultReq = new DownloadResultReq();
        downloadResultReq.uuid = uuid;
        if (success) {
            downloadResultReq.state = OPState.TERMINATED.getValue();
        } else {
            downloadResultReq.state = OPState.FAILED.getValue();
        }

        // 同时上报下载中的任务列表
        DownloadResultReq temp = null;
        for (DownloadTask task : mDownloadTaskList.values()) {
            temp = new DownloadResultReq();
            temp.uuid = task.getUuid();
            temp.state = OPState.RUNNING.getValue();
            downloadResults.add(temp);
        }

        // 把下载成功/失败的放在最后面
        downloadResults.add(downloadResultReq);

        reportStatusReq.setDownloadResults(downloadResults);
        reportStatusReq.setExtend(AlipayDataTunnelUtil.buildParams(bundle));

        try {
            dataTunnelFacade.reportStatus(reportStatusReq);
        } catch (RpcException e) {
            e.printStackTrace();
            LogCatLog.w(TAG, e);
        }
    }

    // 把当前下载列表写入配置文件
    final synchronized boolean writeDownloadListToConfig() {
        boolean bWriteDownloadList = false;

        FileOutputStream foStream = null;
        ObjectOutputStream ooStream = null;

        File configFile = mDataTunnel.getConfigFile(TASK_CONFIG);
        if (configFile != null) {
            File tmpConfigFile = mDataTunnel.getConfigFile(mDataTunnel.getContext().getPackageName()
                    + TASK_CONFIG);
            if (tmpConfigFile != null) {
                // 先写到一个新文件
                try {
                    foStream = new FileOutputStream(tmpConfigFile);
                    ooStream = new ObjectOutputStream(foStream);
                    ooStream.writeObject(mDownloadTaskList);
                    ooStream.flush();
                    bWriteDownloadList = true;
                } catch (Exception e) {
                    bWriteDownloadList = false;
                    e.printStackTrace();
                    LogCatLog.e(TAG, e);
                } finally {
                    try {
                        if (ooStream != null) {
                            ooStream.close();
                        }
                        if (foStream != null) {
                            foStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogCatLog.e(TAG, e);
                    }
                }
                if (bWriteDownloadList) {
                    // 写成功才替换
                    tmpConfigFile.renameTo(configFile);
                }
            }
        }
        return bWriteDownloadList;
    }

    /**
     * 添加下载任务
     * */
    public synchronized boolean addDownloadTask(final String uuid) {
        LogCatLog.e(TAG, "addDownloadTask： " + uuid);

        boolean bAddTask = false;

        final ResMeta meta = mDataTunnel.getMeta(uuid);
        if (meta == null) {
            return bAddTask;
        }

        if (mDownloadTaskList.containsKey(uuid)) {
            LogCatLog.d(TAG, "下载列表中已经有： " + uuid);
            // 地址有变化, 重新下载
            String url = mDownloadTaskList.get(uuid).getUrl();
            // A null stored url also counts as a change. The old partial .tmp is deleted so the
            // new url starts from an empty file instead of appending to the old one.
            if (url == null || !url.equals(meta.getLastRemotePath())) {
                LogCatLog.w(TAG, "下载地址有变化");
                LogCatLog.w(TAG, "old url: " + url);
                LogCatLog.w(TAG, "new url: " + meta.getLastRemotePath());

                File tmpFile = new File(meta.getLastLocalPath() + ".tmp");
                tmpFile.delete();
                // 停止下载
                this.stopDownload(uuid);
            }
        }

        // Also reached after a url change, because stopDownload has just removed the uuid; the put
        // below then replaces the old task with one carrying the new url.
        if (!mCurrentDownloads.containsKey(uuid)) {// 本任务没有在下载
            // 新建Task
            DownloadTask task = new DownloadTask();
            task.setUuid(uuid);
            task.setState(ResMeta.State.DOWNLOADING);
            task.setUrl(meta.getLastRemotePath());
            // 加入下载列表
            mDownloadTaskList.put(uuid, task);

            // 打印下载列表
            LogCatLog.e(TAG, "下载任务列表");
            Set<String> listKeys = mDownloadTaskList.keySet();
            Iterator<String> iterator = listKeys.iterator();
            while(iterator.hasNext()) {
                LogCatLog.e(TAG, "任务: " + iterator.next());
            }

            writeDownloadListToConfig();

            if (meta.checkNetwork()) {
                LogCatLog.d(TAG, "网络OK，开始下载");
                bAddTask = startDownload(meta);
            } else {
                LogCatLog.w(TAG, "网络不OK，等待");
            }
        } else {
            LogCatLog.w(TAG, "正在下载中： " + uuid);
        }

        return bAddTask;
    }

    /**
     * 网络情况改变, 启动下载
     * 网络不OK, 暂停下载
     * >> 暂停正在下载但不符合网络要求的
     * >> 开启下载列表中符合网络要求的
     */
    public synchronized void checkNetwork() {
        LogCatLog.d(TAG, "checkNetwork");

        // 暂停已经在网络情况改变后不能继续下载的(如Wifi转移动网络)
        List<String> currentDown = new ArrayList<String>(mCurrentDownloads.keySet());
        for (String uuid : currentDown) {
            LogCatLog.d(TAG, "暂停已经运行但不符合网络要求的");
            ResMeta meta = mDataTunnel.getMeta(uuid);
            // getMeta returns null for a uuid with no meta; such a task is left as it is.
            if (meta != null && !meta.checkNetwork()) {
                LogCatLog.d(TAG, "网络不ok，暂停下载: " + uuid);
                pauseDownload(uuid);
            }
        }

        // 启动下载列表中满足当前网络要求的
        for (DownloadTask task : mDownloadTaskList.values()) {
            LogCatLog.d(TAG, "启动暂停但符合网络要求的");
            ResMeta meta = mDataTunnel.getMeta(task.getUuid());
            // 没有meta或正在下载的跳过
            if (meta == null || mCurrentDownloads.containsKey(task.getUuid())) {
                continue;
            }
            if (meta.checkNetwork()) {
                LogCatLog.d(TAG, "网络ok，开始下载: " + task.getUuid());
                startDownload(meta);
            } else {
                LogCatLog.d(TAG, "网络不ok，没有下载: " + task.getUuid());
            }
        }
    }

    /**
     * 获取所有下载任务
     * */
    public synchronized Map<String, DownloadTask> getDownloadList() {
        return mDownloadTaskList;
    }

    /**
     * If the file is missing or unreadable, the in-memory map is returned as it was. A successful
     * read swaps in the saved map, dropping any in-memory change made since the last write.
     */
    public synchronized Map<String, DownloadTask> getDownloadListFromCache() {
        // 先从缓存上读取下载任务列表
        this.readDownloadListFromConfig();
        return mDownloadTaskList;
    }

    /**
     * Returns null for a null uuid or a uuid with no task. Within this file a task's state is only
     * ever set to DOWNLOADING, when it is added.
     */
    public synchronized State getDownloadState(String uuid) {
        State state = null;
        if (mDownloadTaskList != null && uuid != null) {
            DownloadTask task = mDownloadTaskList.get(uuid);
            if (task != null) {
                state = task.getState();
            }
        }

        return state;
    }

    /**
     * Same lookup as getDownloadState, after reloading the map from the config file as
     * getDownloadListFromCache does.
     */
    public synchronized State getDownloadStateFromCache(String uuid) {
        State state = null;
        // 先从缓存上读取下载任务列表
        this.readDownloadListFromConfig();
        if (mDownloadTaskList != null && uuid != null) {
            DownloadTask task = mDownloadTaskList.get(uuid);
            if (task != null) {
                state = task.getState();
            }
        }

        return state;
    }

    /** 暂停下载 */
    public synchronized void pauseDownload(String uuid) {
        Future<?> future = mCurrentDownloads.get(uuid);
        if (future != null) {
            future.cancel(true);
            mCurrentDownloads.remove(uuid);
        }
    }

    /**
     * Goes through ResMeta.startDownload for each task that has a meta, instead of calling this
     * class's startDownload directly.
     */
    public synchronized void startAllDownload() {
        for (DownloadTask task : mDownloadTaskList.values()) {
            ResMeta meta = mDataTunnel.getMeta(task.getUuid());
            if (meta != null) {
                meta.startDownload();
            }
        }
    }

    /**
     * Always returns true even when addDownload returns no future. Synchronized, so that a fast
     * callback removes the future only after it is put.
     */
    public synchronized boolean startDownload(final ResMeta meta) {

        LogCatLog.d(TAG, "start download: " + meta.getLastRemotePath());

        final String uuid = meta.getUuid();
        // The download writes to path + ".tmp", so the final path keeps the previous file until
        // the md5 check passes.
        final File tmpFile = new File(meta.getLastLocalPath() + ".tmp");

        // The Future is stored only after addDownload returns. A null Future is not recorded, so
        // the uuid does not count as running and checkNetwork may start it again.
        Future<?> future = mDownloadManager.addDownload(
                meta.getLastRemotePath(),
                meta.getLastLocalPath() + ".tmp",
                null,
                new TransportCallback() {

                    // 取消者(pauseDownload/stopDownload)已移出正在下载列表, 保留.tmp以便续传
                    @Override
                    public void onCancelled(Request request) {
                        mDataTunnel.changeState(uuid, State.NEW);
                    }

                    // 失败的任务留在下载列表中, 下次startTask(经strategy)或网络变化时重试
                    @Override
                    public void onFailed(Request request, int errCode, String errDesc) {
                        LogCatLog.e(TAG, "下载失败 - code:" + errCode + ",msg:" + errDesc);
                        // The lock covers only the map removal; changeState and the report run
                        // after it is released.
                        synchronized (DownloadMgr.this) {
                            mCurrentDownloads.remove(uuid);
                        }
                        mDataTunnel.changeState(uuid, State.NEW);
                        reportStatus(uuid, meta.getLastParams(), false);
                    }

                    @Override
                    public void onPostExecute(Request request, Response response) {

                        // Success needs the temp file to exist and match the meta's md5. The old
                        // file is removed before the rename, and submit and DOWNLOADED follow only
                        // once the file is at its final path.
                        LogCatLog.d(TAG, "post download: " + meta.getLastRemotePath());

                        // 下载并且验证md5码成功
                        if (tmpFile.exists() &&
                                mDataTunnel.checkLocalFile(tmpFile, meta.getLastMd5())) {

                            // 移除资源旧文件
                            meta.removeOldFile();
                            // 重命名临时文件
                            tmpFile.renameTo(new File(meta.getLastLocalPath()));
                            // 提交当前更新
                            meta.submit();
                            // 更改状态为DOWNLOADED
                            mDataTunnel.changeState(uuid, State.DOWNLOADED);
                            // The task leaves both maps and the config here, before the report is
                            // queued, so that report lists this uuid only as TERMINATED and not
                            // also as RUNNING.
                            synchronized (DownloadMgr.this) {
                                // 从下载队列中去除
                                mCurrentDownloads.remove(uuid);
                                mDownloadTaskList.remove(uuid);
                                writeDownloadListToConfig();
                            }

                            // Post-processing runs on the tunnel's executor, not the callback
                            // thread. The report and checkImmediateTask happen only when the meta
                            // has no strategy or its postDownload returns true.
                            mDataTunnel.getExecutorService().submit(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    // 下载后处理
                                    if (meta.getDataTunnelStrategy() == null ||
                                            meta.getDataTunnelStrategy().postDownload(meta)) {

                                        // 向服务器上报情况
                                        reportStatus(uuid, meta.getLastParams(), true);

                                        // 检查对应的meta是否有立即执行的task
                                        mDataTunnel.checkImmediateTask(meta);
                                    }
                                    return null;
                                }
                            });

                            LogCatLog.d(TAG, "下载成功: " + meta.getLastRemotePath());

                        } else {
                            // On a failed check the state goes back to NEW and the task stays in
                            // mDownloadTaskList, so the next startTask or checkNetwork retries it.
                            LogCatLog.d(TAG, "file md5 error: " + meta.toString());

                            // 删除
                            tmpFile.delete();
                            // Unlike success, the config is not rewritten, since the task stays in
                            // mDownloadTaskList.
                            synchronized (DownloadMgr.this) {
                                mCurrentDownloads.remove(uuid);
                            }
                            // 更改状态为NEW
                            mDataTunnel.changeState(uuid, State.NEW);
                            reportStatus(uuid, meta.getLastParams(), false);
                        }
                    }

                    @Override
                    public void onPreExecute(Request request) {

                        LogCatLog.d(TAG, "pre download: " + meta.getLastRemotePath());

                        // 更改状态为DOWNLOADING
                        mDataTunnel.changeState(uuid, State.DOWNLOADING);
                    }

                    @Override
                    public void onProgressUpdate(Request request, double curPos) {
                        // curPos is treated as a fraction from 0 to 1. For 0.37, curProgress is
                        // 37, which is logged if the last logged value was 27 or less.
                        int curProgress = (int)(curPos * 100);
                        // progress is one field shared by every download started here, and nothing
                        // in this file resets it between downloads.
                        if (curProgress - progress >= 10) {
                            progress = curProgress;
                            LogCatLog.d(TAG, "下载进度: " + progress + "%");
                        }
                    }
                });

        if (future != null) {
            // 加入正在下载列表
            mCurrentDownloads.put(uuid, future);
        }

        return true;
    }

    /** 停止所有下载 */
    public synchronized void stopAllDownload() {

        List<String> currentDown = new ArrayList<String>(mCurrentDownloads.keySet());
        for (String uuid : currentDown) {
            stopDownload(uuid);
        }
    }

    /** 停止下载 */
    public synchronized void stopDownload(String uuid) {
        Future<?> future = mCurrentDownloads.get(uuid);
        if (future != null) {
            future.cancel(true);
            mCurrentDownloads.remove(uuid);
            // 删除下载列表中的uuid
            mDownloadTaskList.remove(uuid);
        }
    }

}
