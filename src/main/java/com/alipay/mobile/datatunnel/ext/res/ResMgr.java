/*
 * Keeps two uuid-keyed sets of resource metadata in memory: download metas and pop-up task metas.
 * Each set is mirrored to its own config file. Both files are loaded at construction; each has a
 * magic line, then a version line, then one serialized meta per line. New metadata comes from a
 * remote download-meta call, whose response is mapped into a ResMeta that holds a task built from
 * the server's task fields. Task-meta changes are saved at once, while download metas reach disk
 * only through changeState or writeMetas(), which write a temp file and rename it over the target.
 * All map access goes through methods synchronized on this manager.
 */
package com.alipay.mobile.datatunnel.ext.res;

import android.os.Bundle;

import com.alipay.mobile.datatunnel.ext.AlipayDataTunnel;
import com.alipay.mobile.datatunnel.ext.AlipayDataTunnelTask;
import com.alipay.mobile.datatunnel.ext.AlipayDataTunnelUtil;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.NetworkType;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.State;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.Storage;
import com.alipay.mobile.datatunnel.ext.strategy.AlipayDownloadStrategy;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.DataTunnelFacade;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaRequest;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.DownloadMetaResponse;
import com.alipay.mobileapp.biz.rpc.datatunnel.ext.vo.ResourceMetaRes;
import com.download.RpcFactory;
import com.download.http.RpcException;
import com.download.log.LogCatLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResMgr {

    private static final String TAG        = "AlipayDataTunnel/ResMgr";

    private static final String META_CONFIG     = ".meta.config";

    private static final String META_POP_CONFIG = ".meta.pop.config";

    /**
     * The first header line; readMetas rejects and deletes any file whose first line differs.
     */
    private static final String META_MAGIC      = "alipay.res";

    /**
     * Compared as a string, so a file declaring "0.9" loads, while "1.1" or "10.0" is rejected:
     * '.' sorts below '0', so "10.0" is greater than "1.0".
     */
    private static final String META_VERSION    = "1.0";


    private static final byte   LF              = '\n';

    private RpcFactory          mRpcFactory;

    private AlipayDataTunnel    mDataTunnel;

    /**
     * Download metas keyed by uuid, persisted to META_CONFIG.
     */
    private Map<String, ResMeta> mMetas;

    /**
     * Task metas keyed by uuid, persisted to META_POP_CONFIG; putTaskMeta and removeTaskMeta save
     * this map at once.
     */
    private Map<String, ResMeta> mTaskMetas;


    public ResMgr(AlipayDataTunnel dataTunnel) {

        this.mDataTunnel = dataTunnel;
        this.mMetas = new ConcurrentHashMap<String, ResMeta>();
        this.mTaskMetas = new ConcurrentHashMap<String, ResMeta>();
        // The RPC factory is fetched once here and reused by getDownloadMeta.
        this.mRpcFactory = mDataTunnel.getRpcFactory();

        // A missing file leaves the map empty; a corrupt file is deleted, and any lines parsed
        // before the failure stay in the map.
        readMetas(this.mMetas, META_CONFIG);
        readMetas(this.mTaskMetas, META_POP_CONFIG);
    }


    /**
     * Takes the part after the first '|' and splits it at the last '-', joining the halves with a
     * space: "x|0800-2200" gives "0800 2200". With no '-', substring(0, -1) throws.
     */
    private String getWhenInstall(String whenPop) {
        String timePoint = whenPop.substring(whenPop.indexOf("|") + 1);
        String InstallStartTime = timePoint.substring(0, timePoint.lastIndexOf("-"));
        String InstallEndTime = timePoint.substring(timePoint.lastIndexOf("-") + 1);
        return new StringBuilder(InstallStartTime).append(" ").append(InstallEndTime).toString();
    }


    /**
     * Returns the text before the first '|'; "x|0800-2200" gives "x". With no '|', substring(0,
     * -1) throws, which handleDownloadMetaResponse catches and turns into a null result.
     */
    private String getWhenPop(String whenPop) {
        return whenPop.substring(0, whenPop.indexOf("|"));
    }



    private ResMeta handleDownloadMetaResponse(Bundle bundle,
                                               DownloadMetaResponse downloadMetaResponse) {
        LogCatLog.d(TAG, "handleDownloadMetaResponse");
        AlipayDataTunnelUtil.debug(downloadMetaResponse);
        ResMeta resMeta = null;
        // A null response, or one missing either its resource meta or its task, yields null.
        if ((downloadMetaResponse == null)
            || (downloadMetaResponse.getResourceMeta() == null)
            || (downloadMetaResponse.getTask() == null)) {
            return null;
        }

        ResourceMetaRes rms = downloadMetaResponse.getResourceMeta();
        try {
            resMeta = new ResMeta(mDataTunnel);

            resMeta.setUuid(rms.uuid);
            resMeta.setGroup(rms.group);
            // The name "wallet" in any letter case is swapped for a fixed package name; all other
            // names are kept as sent.
            if ("wallet".equalsIgnoreCase(rms.name)) {
                resMeta.setName("com.eg.android.AlipayGphone");
            } else {
                resMeta.setName(rms.name);
            }
            resMeta.setLastType(rms.type);
            resMeta.setLastVersion(rms.version);
            resMeta.setLastVersionName(rms.versionName);
            // valueOf throws on an unknown or null name. The catch below then drops the whole meta
            // instead of storing a partial one.
            resMeta.setLastLocalStorage(Storage.valueOf(rms.storage));
            resMeta.setLastLocalPath(rms.path);
            resMeta.setLastRemotePath(rms.url);
            resMeta.setLastNetworkType(NetworkType.valueOf(rms.networks));
            resMeta.setLastMd5(rms.md5);
            // The caller's bundle is stored as the last params; the current params and task start
            // empty.
            resMeta.setLastParams(bundle);
            resMeta.setParams(new Bundle());
            resMeta.setStrategy(new AlipayDownloadStrategy());

            AlipayDataTunnelTask resTask = new AlipayDataTunnelTask();

            resTask.needInstall      = downloadMetaResponse.getTask().needInstall;
            resTask.needPopMessage   = downloadMetaResponse.getTask().needPopMessage;
            resTask.whenPop          = getWhenPop(downloadMetaResponse.getTask().whenPop);
            resTask.whenInstall      = getWhenInstall(downloadMetaResponse.getTask().whenPop);
            resTask.intervalPop      = downloadMetaResponse.getTask().intervalPop;
            resTask.popMaxTimes      = downloadMetaResponse.getTask().popMaxTimes;
            resTask.businessText     = downloadMetaResponse.getTask().businessText;
            // The pop counter starts at zero. The owner is set to this app's package, which
            // readMetaLineWithCheck compares when filtering loaded tasks.
            resTask.popTimes         = 0;
            resTask.owner            = mDataTunnel.getContext().getPackageName();
            resMeta.setLastTask(resTask);
            resMeta.setTask(new AlipayDataTunnelTask());
        } catch (Exception e) {
            e.printStackTrace();
            LogCatLog.e(TAG, e);
            resMeta = null;
        }

        return resMeta;
    }


    /**
     * Any parse error from fromString propagates, so readMetas stops at the first bad line. A
     * later line with the same uuid replaces an earlier one.
     */
    private void readMetaLine(Map<String, ResMeta> metasMap, String metaString) throws Exception {
        ResMeta resMeta = new ResMeta(mDataTunnel);
        resMeta.fromString(metaString);

        metasMap.put(resMeta.getUuid(), resMeta);
    }

    private void readMetaLineWithCheck(Map<String, ResMeta> metasMap, String metaString)
                                                                                        throws Exception {
        ResMeta resMeta = new ResMeta(mDataTunnel);
        resMeta.fromString(metaString);
        String packageNameInContext = mDataTunnel.getContext().getPackageName();
        LogCatLog.d(TAG, "当前应用包名：" + packageNameInContext);
        LogCatLog.d(TAG, "task对应的处理应用的包名： " + resMeta.getLastTask().owner);
        if (packageNameInContext.equals(resMeta.getLastTask().owner)) {
            metasMap.put(resMeta.getUuid(), resMeta);
        }
    }


    private synchronized void readMetas(Map<String, ResMeta> metasMap, String metaFile) {
        File cacheMetaFile = mDataTunnel.getConfigFile(metaFile);
        if (cacheMetaFile != null && cacheMetaFile.exists()) {

            BufferedReader bReader = null;

            try {
                bReader = new BufferedReader(new FileReader(cacheMetaFile));

                // An empty file gives a null magic line; the NullPointerException is caught below
                // like any other error, and the file is deleted.
                String magic = bReader.readLine();
                String version = bReader.readLine();
                if (!magic.equals(META_MAGIC)) {
                    throw new IOException("Unexpected cache meta file: [" + magic + ", " + version + "]");
                }
                if (version.compareTo(META_VERSION) > 0) {
                    throw new IOException("Unexpected meta file version:" + version);
                }

                String line;
                while ((line = bReader.readLine()) != null) {
                    readMetaLine(metasMap, line);
                }
            } catch (Exception ex) {
                // Any failure, whether a bad header or a bad line, deletes the cache file, so the
                // next write starts from whatever is in memory.
                cacheMetaFile.delete();
                ex.printStackTrace();
                LogCatLog.e(TAG, ex);
            } finally {
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private synchronized void writeMetas(Map<String, ResMeta> metasMap, String metaFile) {
        File targetFile = mDataTunnel.getConfigFile(metaFile);

        if (targetFile == null) {
            return;
        }

        // Written to a package-prefixed temp file first, then renamed over the target
        File tempFile = mDataTunnel.getConfigFile(mDataTunnel.getContext().getPackageName()
                                                  + metaFile);
        if (tempFile == null) {
            return;
        }

        boolean writeSuccess = true;
        BufferedWriter bWriter = null;

        try {
            bWriter = new BufferedWriter(new FileWriter(tempFile));
            bWriter.write(META_MAGIC);
            bWriter.write(LF);
            bWriter.write(META_VERSION);
            bWriter.write(LF);
            // Each meta is written via toString on its own line, the form readMetas reads back
            // line by line through fromString.
            for (ResMeta resMeta : metasMap.values()) {
                bWriter.write(resMeta.toString());
                bWriter.write(LF);
            }
            bWriter.flush();
        } catch (IOException e) {
            // A failed write deletes the temp file and keeps the previous cache.
            tempFile.delete();
            e.printStackTrace();
            LogCatLog.e(TAG, e);
            writeSuccess = false;
        } finally {
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogCatLog.e(TAG, e);
                }
            }
        }

        // The target is replaced only when every line was written and flushed without an
        // IOException.
        if (writeSuccess) {
            tempFile.renameTo(targetFile);
        }
    }

    /**
     * Only updates memory; the entry reaches the cache file at the next writeMetas(), for example
     * through changeState.
     */
    public synchronized void addMeta(ResMeta meta) {
        LogCatLog.d(TAG, "add Meta: " + meta.getUuid());
        this.mMetas.put(meta.getUuid(), meta);
    }

    /**
     * The uuid must already be in mMetas, since the looked-up meta is used without a null check.
     * Sets the state and a millisecond timestamp, then saves every download meta to disk.
     */
    public synchronized void changeState(String uuid, State state) {
        LogCatLog.d(TAG, "changeState: " + uuid + state.name());

        ResMeta cur = getMeta(uuid);
        cur.setState(state);
        cur.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        writeMetas();
    }


    /**
     * Returns the uuid of the first meta matching the source key and app id, or null if none
     * match. Iteration order over the map is unspecified, so with several matches any one of them
     * may be returned.
     */
    public synchronized String findUuid(String sourcekey, String appId) {
        String uuid = null;
        for (ResMeta resMeta : mMetas.values()) {
            if (resMeta.equals(sourcekey, appId)) {
                uuid = resMeta.getUuid();
                break;
            }
        }
        return uuid;
    }

    public synchronized ResMeta getDownloadMeta(Bundle bundle) {
        LogCatLog.d(TAG, "startSyncMetas - bundle : " + bundle);
        DataTunnelFacade dataTunnelFacade = this.mRpcFactory
            .getRpcProxy(DataTunnelFacade.class);

        DownloadMetaRequest request = new DownloadMetaRequest();
        request.setCollections(AlipayDataTunnelUtil.buildParams(bundle));

        AlipayDataTunnelUtil.debug(request);

        DownloadMetaResponse response = null;
        try {
            LogCatLog.d(TAG, "dataTunnelFacade.getDownloadMeta");
            // On RpcException the response stays null, so the method returns null, just as for an
            // incomplete or unparsable response.
            response = dataTunnelFacade.getDownloadMeta(request);
        } catch (RpcException e) {
            e.printStackTrace();
            LogCatLog.e(TAG, e);
        }
        return handleDownloadMetaResponse(bundle, response);
    }

    public synchronized ResMeta getMeta(String uuid) {
        return this.mMetas.get(uuid);
    }

    /**
     * Discards the in-memory map, including unsaved addMeta or removeMeta changes, and reloads it
     * from the file before the lookup.
     */
    public synchronized ResMeta getMetaFromCache(String uuid) {
        this.mMetas.clear();
        readMetas(this.mMetas, META_CONFIG);
        return this.mMetas.get(uuid);
    }

    public synchronized Map<String, ResMeta> getMetaFromCache() {
        this.mMetas.clear();
        readMetas(this.mMetas, META_CONFIG);
        // Returns the live internal map, so later reloads or edits are visible through it.
        return this.mMetas;
    }

    public synchronized Map<String, ResMeta> getMetas() {
        return this.mMetas;
    }

    /**
     * A uuid with no meta is reported as NEW.
     */
    public State getState(String uuid) {
        ResMeta meta = getMeta(uuid);
        State state;
        if (meta == null) {
            state = State.NEW;
        } else {
            state = meta.getState();
        }
        return state;
    }

    public synchronized ResMeta getTaskMeta(String uuid) {
        return this.mTaskMetas.get(uuid);
    }

    public synchronized Map<String, ResMeta> getTaskMetas() {
        return this.mTaskMetas;
    }

    /**
     * Like getMetaFromCache, this replaces the in-memory task map with the file's contents and
     * returns the live map.
     */
    public synchronized Map<String, ResMeta> getTaskMetasFromCache() {
        this.mTaskMetas.clear();
        readMetas(this.mTaskMetas, META_POP_CONFIG);
        return this.mTaskMetas;
    }

    public synchronized void putTaskMeta(ResMeta meta) {
        LogCatLog.d(TAG, "put Task : " + meta.getUuid());

        this.mTaskMetas.put(meta.getUuid(), meta);
        writeMetas(this.mTaskMetas, META_POP_CONFIG);
    }

    public synchronized void removeMeta(String uuid) {
        LogCatLog.d(TAG, "remove Meta: " + uuid);

        this.mMetas.remove(uuid);
    }

    public synchronized void removeTaskMeta(String uuid) {
        LogCatLog.d(TAG, "remove Task : " + uuid);
        // The file is rewritten only when an entry was actually removed; an unknown uuid changes
        // nothing.
        if (this.mTaskMetas.containsKey(uuid)) {
            this.mTaskMetas.remove(uuid);
            writeMetas(this.mTaskMetas, META_POP_CONFIG);
        }
    }


    /**
     * Saves the download metas only; task metas are written by putTaskMeta and removeTaskMeta.
     */
    public void writeMetas() {
        writeMetas(mMetas, META_CONFIG);
    }

}
