/*
 * Serializable record of one download (uuid, state, source url), held in DownloadMgr's task map
 * and written with it to the config file.
 */
package com.alipay.mobile.datatunnel.ext.download;

import com.alipay.mobile.datatunnel.ext.res.ResMeta;

import java.io.Serializable;

public class DownloadTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mUuid; // 资源的uuid
    private ResMeta.State mState; // 资源的状态
    /**
     * Remote path the task was created with, compared against the meta's current path to detect a
     * changed source.
     */
    private String mUrl;

    public ResMeta.State getState() {
        return mState;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setState(ResMeta.State state) {
        this.mState = state;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }
}
