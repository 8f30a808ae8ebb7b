/*
 * Holds the metadata of one downloadable resource as two parallel sets of fields: the current
 * values and a pending "Last" set that submit() copies over them. The record is saved as a
 * fixed-position comma-separated line through toString() and fromString(). It is also passed
 * between components as a Parcelable through writeToParcel() and the CREATOR. The injected data
 * tunnel supplies the current network type for checkNetwork(), the app context for
 * internal-storage paths, and the download queue that startDownload() feeds once the attached
 * strategy's preDownload() approves. The path getters turn a stored relative path into an absolute
 * file path under the chosen storage.
 */
package com.alipay.mobile.datatunnel.ext.res;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.datatunnel.ext.AlipayDataTunnel;
import com.alipay.mobile.datatunnel.ext.AlipayDataTunnelTask;
import com.alipay.mobile.datatunnel.ext.AlipayDataTunnelUtil;
import com.alipay.mobile.datatunnel.ext.strategy.AlipayDataTunnelStrategy;
import com.download.log.LogCatLog;

import java.io.File;

public class ResMeta implements Parcelable {

    /**
     * Field separator for toString() and fromString(). No stored value may contain a comma, or
     * every later index in fromString() shifts.
     */
    private static final String COMMA = ",";
    private static final String TAG = "AlipayDataTunnel/ResMeta";
    /**
     * Source of the network type, the context and the download queue. Only the public constructor
     * sets it, so an instance rebuilt from a Parcel has it null, and any method that reaches it
     * throws NullPointerException.
     */
    private AlipayDataTunnel mDataTunnel;

    /**
     * Identity and lifecycle fields, which submit() leaves untouched.
     */
    private String mUuid;
    private String mGroup;
    private String mName;
    private State mState = State.NEW;
    /**
     * Current values of the resource. Each one has a Last counterpart below.
     */
    private String mType;
    private int mVersion;
    private String mVersionName;
    private String mTimeStamp;
    private Storage mLocalStorage;
    private String mLocalPath;
    private String mRemotePath;
    private NetworkType mNetworkType;
    private String mMd5;
    private Bundle mParams;
    private AlipayDataTunnelTask mTask;

    /**
     * Pending values for an update. submit() copies each one onto its current counterpart, so
     * setting these changes nothing seen through the current getters until then.
     */
    private String mLastType;
    private int mLastVersion;
    private String mLastVersionName;
    private String mLastTimeStamp;
    private Storage mLastLocalStorage;
    private String mLastLocalPath;
    private String mLastRemotePath;
    private NetworkType mLastNetworkType;
    private String mLastMd5;
    private Bundle mLastParams;
    private AlipayDataTunnelTask mLastTask;

    /**
     * Decides whether a download may start. toString() saves it as its class name, but it is not
     * written to a Parcel.
     */
    private AlipayDataTunnelStrategy mDataTunnelStrategy;

    /**
     * Leaves the state NEW and every other field null or zero. toString() dereferences the tasks
     * and bundles, and writeToParcel() dereferences the enum fields, so these must be set before
     * either is called.
     */
    public ResMeta(AlipayDataTunnel dataTunnel) {
        this.mDataTunnel = dataTunnel;
    }

    /**
     * Reads fields in exactly the order writeToParcel() writes them; a change to one must be
     * mirrored in the other.
     */
    private ResMeta(Parcel source) {
        mUuid = source.readString();
        mGroup = source.readString();
        mName = source.readString();
        // Enum values travel as their names and are restored with valueOf(), which throws
        // IllegalArgumentException for a name not in the enum.
        mState = State.valueOf(source.readString());
        mType = source.readString();
        mVersion = source.readInt();
        mVersionName = source.readString();
        mTimeStamp = source.readString();
        mLocalStorage = Storage.valueOf(source.readString());
        mLocalPath = source.readString();
        mRemotePath = source.readString();
        mNetworkType = NetworkType.valueOf(source.readString());
        mMd5 = source.readString();
        mTask = (AlipayDataTunnelTask) source.readSerializable();
        mParams = source.readBundle();

        mLastType = source.readString();
        mLastVersion = source.readInt();
        mLastVersionName = source.readString();
        mLastTimeStamp = source.readString();
        mLastLocalStorage = Storage.valueOf(source.readString());
        mLastLocalPath = source.readString();
        mLastRemotePath = source.readString();
        mLastNetworkType = NetworkType.valueOf(source.readString());
        mLastMd5 = source.readString();
        mLastTask = (AlipayDataTunnelTask) source.readSerializable();
        mLastParams = source.readBundle();
    }


    /**
     * Checks the current connection against the pending network type. WIFI passes only when the
     * tunnel reports ConnectivityManager.TYPE_WIFI, while ALL and MOBILE always pass.
     * mLastNetworkType must be non-null, because switching on null throws NullPointerException.
     */
    public boolean checkNetwork() {
        int networkType = mDataTunnel.getNetType();
        switch (mLastNetworkType) {
            case WIFI: {
                return networkType == ConnectivityManager.TYPE_WIFI;
            }
            case ALL: {
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Matches case-insensitively; a null argument matches a null field.
     */
    public boolean equals(String group, String name) {
        // Overloads Object.equals rather than overriding it, so code calling equals(Object) still
        // compares by identity. Example: with mGroup "Res" and mName null, equals("res", null)
        // passes both null guards and returns true. equals(null, null) returns false, because the
        // group field is set.
        if (group == null && mGroup != null) {
            return false;
        }

        if (name == null && mName != null) {
            return false;
        }

        return (group == null || group.equalsIgnoreCase(mGroup))
                && (name == null || name.equalsIgnoreCase(mName));
    }

    /**
     * Parses a line produced by toString(): 63 comma-separated fields at fixed positions.
     * Positions 0 to 12 hold identity and current values, 13 to 21 pending values, 22 the strategy
     * class, 23 to 44 the two tasks, 45 to 60 the two parameter bundles, and 61 and 62 the task
     * owners. Fewer fields throw ArrayIndexOutOfBoundsException, and a non-numeric count throws
     * NumberFormatException; fields assigned before the failure keep their new values.
     */
    public void fromString(String info) throws Exception {
        String[] temp = info.split(COMMA);
        mUuid = temp[0];
        mGroup = temp[1];
        mName = temp[2];
        // Enum fields are parsed only when non-blank, because toString() writes an empty or
        // single-space placeholder for null. A blank entry leaves the field's existing value.
        if (temp[3].trim().length() > 0) {
            mState = State.valueOf(temp[3]);
        }
        mType = temp[4];
        mVersion = Integer.parseInt(temp[5]);
        mVersionName = temp[6];
        mTimeStamp = temp[7];
        if (temp[8].trim().length() > 0) {
            mLocalStorage = Storage.valueOf(temp[8]);
        }
        mLocalPath = temp[9];
        mRemotePath = temp[10];
        if (temp[11].trim().length() > 0) {
            mNetworkType = NetworkType.valueOf(temp[11]);
        }
        mMd5 = temp[12];

        mLastType = temp[13];
        mLastVersion = Integer.parseInt(temp[14]);
        mLastVersionName = temp[15];
        mLastTimeStamp = temp[16];
        if (temp[17].trim().length() > 0) {
            mLastLocalStorage = Storage.valueOf(temp[17]);
        }
        mLastLocalPath = temp[18];
        mLastRemotePath = temp[19];
        if (temp[20].trim().length() > 0) {
            mLastNetworkType = NetworkType.valueOf(temp[20]);
        }
        mLastMd5 = temp[21];

        // The strategy is rebuilt by reflection from its class name, so the class needs an
        // accessible no-argument constructor. A blank name keeps the strategy already attached.
        String strategyClassName = temp[22];
        if (strategyClassName.trim().length() > 0) {
            Class<?> strategyClass = Class.forName(strategyClassName);
            mDataTunnelStrategy = (AlipayDataTunnelStrategy) strategyClass.newInstance();
        }

        // Both tasks are created fresh here, so any task set before this call is replaced.
        mTask = new AlipayDataTunnelTask();
        // A flag becomes true only for the exact text "true", which is the form toString() writes.
        mTask.setNeedInstall("true".equals(temp[23]));
        mTask.setNeedPopMessage("true".equals(temp[24]));
        mTask.setWhenPop(temp[25]);
        mTask.setIntervalPop(Integer.valueOf(temp[26]));
        mTask.setPopMaxTimes(Integer.valueOf(temp[27]));
        mTask.setWhenInstall(temp[28]);
        mTask.setBusinessText(temp[29]);
        // Counters and times are public fields on the task and are assigned directly.
        mTask.popTimes = Integer.valueOf(temp[30]);
        mTask.lastPopTime = Long.valueOf(temp[31]);
        mTask.startPopTime = Long.valueOf(temp[32]);
        mTask.stopPopTime = Long.valueOf(temp[33]);

        mLastTask = new AlipayDataTunnelTask();
        mLastTask.setNeedInstall("true".equals(temp[34]));
        mLastTask.setNeedPopMessage("true".equals(temp[35]));
        mLastTask.setWhenPop(temp[36]);
        mLastTask.setIntervalPop(Integer.valueOf(temp[37]));
        mLastTask.setPopMaxTimes(Integer.valueOf(temp[38]));
        mLastTask.setWhenInstall(temp[39]);
        mLastTask.setBusinessText(temp[40]);
        mLastTask.popTimes = Integer.valueOf(temp[41]);
        mLastTask.lastPopTime = Long.valueOf(temp[42]);
        mLastTask.startPopTime = Long.valueOf(temp[43]);
        mLastTask.stopPopTime = Long.valueOf(temp[44]);

        // Only these eight keys are restored. Any other key in a bundle is not part of the line,
        // so a toString() and fromString() round trip loses it.
        mParams = new Bundle();
        mParams.putString("PARTNER_ID", temp[45]);
        mParams.putString("UTDID", temp[46]);
        mParams.putString("USER_AGENT", temp[47]);
        mParams.putString("APP_VERSION", temp[48]);
        mParams.putString("SDK_VERSION", temp[49]);
        mParams.putString("APP_ID", temp[50]);
        mParams.putString("APP_NAME", temp[51]);
        mParams.putString("APP_PACKAGE", temp[52]);

        mLastParams = new Bundle();
        mLastParams.putString("PARTNER_ID", temp[53]);
        mLastParams.putString("UTDID", temp[54]);
        mLastParams.putString("USER_AGENT", temp[55]);
        mLastParams.putString("APP_VERSION", temp[56]);
        mLastParams.putString("SDK_VERSION", temp[57]);
        mLastParams.putString("APP_ID", temp[58]);
        mLastParams.putString("APP_NAME", temp[59]);
        mLastParams.putString("APP_PACKAGE", temp[60]);

        // The owners come last, after both bundles, matching the final two entries toString()
        // appends.
        mTask.owner = temp[61];
        mLastTask.owner = temp[62];
    }

    public AlipayDataTunnelStrategy getDataTunnelStrategy() {
        return mDataTunnelStrategy;
    }

    public String getGroup() {
        return mGroup;
    }

    /**
     * 获取更新路径
     *
     * @return
     */
    public String getLastLocalPath() {

        // Resolves the pending relative path against the pending storage. EXTERNAL uses the "res"
        // external directory and yields null when that is unavailable; INTERNAL uses the context's
        // files directory; EXTERNAL_ELSE_INTERNAL tries external first. mLastLocalStorage must be
        // non-null, because switching on null throws NullPointerException.
        File localFile = null;
        switch (mLastLocalStorage) {
            case EXTERNAL: {
                String baseDir = AlipayDataTunnelUtil
                        .getExternalStoragePath("res");
                if (baseDir != null) {
                    localFile = new File(baseDir, mLastLocalPath);
                }
                break;
            }
            case INTERNAL: {
                localFile = new File(mDataTunnel.getContext().getFilesDir(), mLastLocalPath);
                break;
            }
            // Control runs on into default, which only breaks, so localFile keeps the value chosen
            // here.
            case EXTERNAL_ELSE_INTERNAL: {
                String baseDir = AlipayDataTunnelUtil
                        .getExternalStoragePath("res");
                if (baseDir == null) {
                    // Use internal storage as default.
                    localFile = new File(mDataTunnel.getContext().getFilesDir(), mLastLocalPath);
                } else {
                    localFile = new File(baseDir, mLastLocalPath);
                }
            }
            default:
                break;
        }
        // Unlike getLocalPath(), this creates missing parent directories, so a download can write
        // straight to the returned path.
        if (localFile != null) {
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }
            return localFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public Storage getLastLocalStorage() {
        return mLastLocalStorage;
    }

    public String getLastMd5() {
        return mLastMd5;
    }

    public NetworkType getLastNetworkType() {
        return mLastNetworkType;
    }

    /**
     * 获取参数
     *
     * @return
     */
    public Bundle getLastParams() {
        return mLastParams;
    }

    /**
     * 获取更新的网络路径
     *
     * @return
     */
    public String getLastRemotePath() {
        return mLastRemotePath;
    }

    /**
     * 获取任务数据
     *
     * @return
     */
    public AlipayDataTunnelTask getLastTask() {
        return mLastTask;
    }

    public String getLastTimeStamp() {
        return mLastTimeStamp;
    }

    public String getLastType() {
        return mLastType;
    }

    public int getLastVersion() {
        return mLastVersion;
    }

    public String getLastVersionName() {
        return mLastVersionName;
    }

    /**
     * Resolves the current relative path the same way getLastLocalPath() resolves the pending one.
     * It returns null when the storage or path is unset or empty, and it creates no directories.
     * Example: INTERNAL storage with path "a/b.zip" gives the files directory joined with
     * "a/b.zip".
     */
    public String getLocalPath() {
        File localFile = null;
        if (mLocalStorage != null && mLocalPath != null
                && mLocalPath.length() > 0) {
            switch (mLocalStorage) {
                case EXTERNAL: {
                    String baseDir = AlipayDataTunnelUtil
                            .getExternalStoragePath(
                                    "res");
                    if (baseDir != null) {
                        localFile = new File(baseDir, mLocalPath);
                    }
                    break;
                }
                case INTERNAL: {
                    localFile = new File(mDataTunnel.getContext().getFilesDir(),
                            mLocalPath);
                    break;
                }
                case EXTERNAL_ELSE_INTERNAL: {
                    String baseDir = AlipayDataTunnelUtil
                            .getExternalStoragePath(
                                    "res");
                    if (baseDir == null) {
                        // use internal storage as default
                        localFile = new File(mDataTunnel.getContext()
                                .getFilesDir(), mLocalPath);
                    } else {
                        localFile = new File(baseDir, mLocalPath);
                    }
                }
                default:
                    break;
            }
        }
        if (localFile != null) {
            return localFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public Storage getLocalStorage() {
        return mLocalStorage;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getName() {
        return mName;
    }

    public NetworkType getNetworkType() {
        return mNetworkType;
    }

    /**
     * 获取参数
     *
     * @return
     */
    public Bundle getParams() {
        return mParams;
    }

    public String getRemotePath() {
        return mRemotePath;
    }

    public State getState() {
        return mState;
    }

    /**
     * 获取任务
     *
     * @return
     */
    public AlipayDataTunnelTask getTask() {
        return mTask;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getVersionName() {
        return mVersionName;
    }

    /**
     * Deletes the file at the current resolved path. Call it before submit(), since submit()
     * repoints getLocalPath() at the pending path. The boolean from delete() is discarded, so a
     * missing file raises no error.
     */
    public void removeOldFile() {
        String path = getLocalPath();
        if (path != null) {
            File localFile = new File(path);
            localFile.delete();
        }
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    /**
     * 设置更新的路径
     *
     * @param dir
     */
    public void setLastLocalPath(String dir) {
        this.mLastLocalPath = dir;
    }

    public void setLastLocalStorage(Storage storage) {
        this.mLastLocalStorage = storage;
    }

    public void setLastMd5(String md5) {
        this.mLastMd5 = md5;
    }

    public void setLastNetworkType(NetworkType type) {
        this.mLastNetworkType = type;
    }

    /**
     * 设置参数
     *
     * @param params
     */
    public void setLastParams(Bundle params) {
        this.mLastParams = params;
    }

    /**
     * 设置更新路径
     *
     * @param remotePath
     */
    public void setLastRemotePath(String remotePath) {
        this.mLastRemotePath = remotePath;
    }

    /**
     * 设置任务数据
     *
     * @param task
     */
    public void setLastTask(AlipayDataTunnelTask task) {
        this.mLastTask = task;
    }

    public void setLastTimeStamp(String timeStamp) {
        this.mLastTimeStamp = timeStamp;
    }

    public void setLastType(String type) {
        this.mLastType = type;
    }

    public void setLastVersion(int version) {
        this.mLastVersion = version;
    }

    public void setLastVersionName(String versionName) {
        this.mLastVersionName = versionName;
    }

    public void setLocalPath(String dir) {
        this.mLocalPath = dir;
    }

    public void setLocalStorage(Storage storage) {
        this.mLocalStorage = storage;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNetworkType(NetworkType type) {
        this.mNetworkType = type;
    }

    /**
     * 设置参数
     *
     * @param params
     */
    public void setParams(Bundle params) {
        this.mParams = params;
    }

    public void setRemotePath(String remotePath) {
        this.mRemotePath = remotePath;
    }

    public void setState(State state) {
        this.mState = state;
    }

    /**
     * 设置更新方案
     *
     * @param strategy
     */
    public void setStrategy(AlipayDataTunnelStrategy strategy) {
        mDataTunnelStrategy = strategy;
    }

    /**
     * 设置任务数据
     *
     * @param task
     */
    public void setTask(AlipayDataTunnelTask task) {
        this.mTask = task;
    }

    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    /**
     * Queues this resource on the tunnel by group and name only when a strategy is attached and
     * its preDownload(this) returns true. Otherwise it logs the strategy and returns without
     * queuing.
     */
    public void startDownload() {

        if (mDataTunnelStrategy == null
                || !mDataTunnelStrategy.preDownload(this)) {
            LogCatLog.d(TAG, "DataTunnelStrategy invalid : "
                    + mDataTunnelStrategy);
            return;
        }

        LogCatLog.d(TAG, "DataTunnelStrategy valid");

        mDataTunnel.addDownloadTask(mGroup, mName);
    }

    /**
     * Promotes the pending update to current by copying every Last field, including the task and
     * bundle references. Both sets then share the same task and bundle objects, so changing one
     * through either getter is seen through the other. Uuid, group, name, state and strategy stay
     * as they were.
     */
    public void submit() {
        mType = mLastType;
        mVersion = mLastVersion;
        mVersionName = mLastVersionName;
        mTimeStamp = mLastTimeStamp;
        mLocalStorage = mLastLocalStorage;
        mLocalPath = mLastLocalPath;
        mRemotePath = mLastRemotePath;
        mNetworkType = mLastNetworkType;
        mMd5 = mLastMd5;
        mTask = mLastTask;
        mParams = mLastParams;
    }

    /**
     * Writes the 63-field line that fromString() reads, with a comma after each value, including
     * the last. String.split drops the empty text after that final comma, so the count read back
     * stays 63. Nullable text and enum fields become a single space, so no entry is empty; only a
     * null mState becomes empty. Uuid, group and name are appended as they are, so a null one
     * appears as the text "null". Both tasks and both bundles must be non-null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(mUuid).append(COMMA);
        sb.append(mGroup).append(COMMA);
        sb.append(mName).append(COMMA);
        sb.append(mState == null ? "" : mState.name()).append(COMMA);
        sb.append(mType == null ? " " : mType).append(COMMA);
        sb.append(mVersion).append(COMMA);
        sb.append(mVersionName == null ? " " : mVersionName)
                .append(COMMA);
        sb.append(mTimeStamp == null ? " " : mTimeStamp).append(COMMA);
        sb.append(mLocalStorage == null ? " " : mLocalStorage.name())
                .append(COMMA);
        sb.append(mLocalPath == null ? " " : mLocalPath).append(COMMA);
        sb.append(mRemotePath == null ? " " : mRemotePath).append(COMMA);
        sb.append(mNetworkType == null ? " " : mNetworkType.name())
                .append(COMMA);
        sb.append(mMd5 == null ? " " : mMd5).append(COMMA);

        sb.append(mLastType == null ? " " : mLastType).append(COMMA);
        sb.append(mLastVersion);
        sb.append(COMMA);
        sb.append(mLastVersionName == null ? " " : mLastVersionName)
                .append(COMMA);
        sb.append(mLastTimeStamp == null ? " " : mLastTimeStamp).append(COMMA);
        sb.append(mLastLocalStorage == null ? " " : mLastLocalStorage.name())
                .append(COMMA);
        sb.append(mLastLocalPath == null ? " " : mLastLocalPath).append(COMMA);
        sb.append(mLastRemotePath == null ? " " : mLastRemotePath).append(COMMA);
        sb.append(mLastNetworkType == null ? " " : mLastNetworkType.name())
                .append(COMMA);
        sb.append(mLastMd5 == null ? " " : mLastMd5).append(COMMA);
        // Only the strategy's class name is stored; fromString() creates a new instance from it.
        sb.append(mDataTunnelStrategy == null ? " " : mDataTunnelStrategy
                .getClass().getName()).append(COMMA);
        // Booleans are written as "true" or "false" to match the exact comparison in fromString().
        sb.append(mTask.isNeedInstall() ? "true" : "false").append(COMMA);
        sb.append(mTask.isNeedPopMessage() ? "true" : "false").append(COMMA);
        sb.append(mTask.getWhenPop() == null ? " " : mTask.getWhenPop())
                .append(COMMA);
        sb.append(mTask.getIntervalPop()).append(COMMA);
        sb.append(mTask.getPopMaxTimes()).append(COMMA);
        sb.append(mTask.getWhenInstall() == null ? " "
                : mTask.getWhenInstall()).append(COMMA);
        sb.append(
                mTask.getBusinessText() == null ? " " : mTask.getBusinessText())
                .append(COMMA);
        sb.append(mTask.popTimes).append(COMMA);
        sb.append(mTask.lastPopTime).append(COMMA);
        sb.append(mTask.startPopTime).append(COMMA);
        sb.append(mTask.stopPopTime).append(COMMA);
        sb.append(
                mLastTask.isNeedInstall()
                        ? "true"
                        : "false").append(COMMA);
        sb.append(
                mLastTask.isNeedPopMessage()
                        ? "true"
                        : "false").append(COMMA);
        sb.append(
                mLastTask.getWhenPop() == null ? " " : mLastTask
                        .getWhenPop()).append(COMMA);
        sb.append(mLastTask.getIntervalPop()).append(COMMA);
        sb.append(mLastTask.getPopMaxTimes()).append(COMMA);
        sb.append(
                mLastTask.getWhenInstall() == null ? " " : mLastTask
                        .getWhenInstall()).append(COMMA);
        sb.append(
                mLastTask.getBusinessText() == null ? " " : mLastTask
                        .getBusinessText()).append(COMMA);
        sb.append(mLastTask.popTimes).append(COMMA);
        sb.append(mLastTask.lastPopTime).append(COMMA);
        sb.append(mLastTask.startPopTime).append(COMMA);
        sb.append(mLastTask.stopPopTime).append(COMMA);
        // A missing bundle key is written as a single space, and fromString() stores that space
        // back as the key's value.
        sb.append(
                mParams.containsKey("PARTNER_ID") ? mParams
                        .getString("PARTNER_ID") : " ").append(COMMA);
        sb.append(
                mParams.containsKey("UTDID") ? mParams.getString("UTDID") : " ")
                .append(COMMA);
        sb.append(
                mParams.containsKey("USER_AGENT") ? mParams
                        .getString("USER_AGENT") : " ").append(COMMA);
        sb.append(
                mParams.containsKey("APP_VERSION") ? mParams
                        .getString("APP_VERSION") : " ").append(COMMA);
        sb.append(
                mParams.containsKey("SDK_VERSION") ? mParams
                        .getString("SDK_VERSION") : " ").append(COMMA);
        sb.append(
                mParams.containsKey("APP_ID") ? mParams.getString("APP_ID")
                        : " ").append(COMMA);
        sb.append(
                mParams.containsKey("APP_NAME") ? mParams.getString("APP_NAME")
                        : " ").append(COMMA);
        sb.append(
                mParams.containsKey("APP_PACKAGE") ? mParams
                        .getString("APP_PACKAGE") : " ").append(COMMA);

        sb.append(
                mLastParams.containsKey("PARTNER_ID") ? mLastParams
                        .getString("PARTNER_ID") : " ").append(COMMA);
        sb.append(
                mLastParams.containsKey("UTDID") ? mLastParams
                        .getString("UTDID") : " ").append(COMMA);
        sb.append(
                mLastParams.containsKey("USER_AGENT") ? mLastParams
                        .getString("USER_AGENT") : " ").append(COMMA);
        sb.append(
                mLastParams.containsKey("APP_VERSION") ? mLastParams
                        .getString("APP_VERSION") : " ").append(COMMA);
        sb.append(
                mLastParams.containsKey("SDK_VERSION") ? mLastParams
                        .getString("SDK_VERSION") : " ").append(COMMA);
        sb.append(
                mLastParams.containsKey("APP_ID") ? mLastParams
                        .getString("APP_ID") : " ").append(COMMA);
        sb.append(
                mLastParams.containsKey("APP_NAME") ? mLastParams
                        .getString("APP_NAME") : " ").append(COMMA);
        sb.append(
                mLastParams.containsKey("APP_PACKAGE") ? mLastParams
                        .getString("APP_PACKAGE") : " ").append(COMMA);
        sb.append(
                mTask.owner == null ? " " : mTask.owner)
                .append(COMMA);
        sb.append(
                mLastTask.owner == null ? " " : mLastTask.owner)
                .append(COMMA);
        return sb.toString();
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them; the tunnel and strategy
     * are not written. The state, both storages and both network types are written with name(), so
     * they must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUuid);
        dest.writeString(mGroup);
        dest.writeString(mName);
        dest.writeString(mState.name());
        dest.writeString(mType);
        dest.writeInt(mVersion);
        dest.writeString(mVersionName);
        dest.writeString(mTimeStamp);
        dest.writeString(mLocalStorage.name());
        dest.writeString(mLocalPath);
        dest.writeString(mRemotePath);
        dest.writeString(mNetworkType.name());
        dest.writeString(mMd5);
        // Tasks travel through Java serialization, so the reading side rebuilds its own task
        // objects.
        dest.writeSerializable(mTask);
        dest.writeBundle(mParams);

        dest.writeString(mLastType);
        dest.writeInt(mLastVersion);
        dest.writeString(mLastVersionName);
        dest.writeString(mLastTimeStamp);
        dest.writeString(mLastLocalStorage.name());
        dest.writeString(mLastLocalPath);
        dest.writeString(mLastRemotePath);
        dest.writeString(mLastNetworkType.name());
        dest.writeString(mLastMd5);
        dest.writeSerializable(mLastTask);
        dest.writeBundle(mLastParams);
    }

    /**
     * Required by the Parcelable contract. Instances it builds have no data tunnel or strategy.
     */
    public static final Parcelable.Creator<ResMeta> CREATOR = new Parcelable.Creator<ResMeta>() {
        @Override
        public ResMeta createFromParcel(Parcel source) {
            return new ResMeta(source);
        }

        @Override
        public ResMeta[] newArray(int size) {
            return new ResMeta[size];
        }
    };

    /**
     * Only WIFI restricts checkNetwork(); ALL and MOBILE both pass.
     */
    public enum NetworkType {
        ALL, WIFI, MOBILE
    }

    /**
     * Operation states, each with a display string returned by getValue(). No code in this class
     * reads them.
     */
    public enum OPState {

        READY("Ready"), RUNNING("Running"), SUSPEND("Suspend"), TERMINATED(
                "Terminated"), FAILED("Failed"), CONSUMED("Consumed");

        private String value;

        private OPState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Lifecycle states of a resource: NEW, DOWNLOADING, DOWNLOADED, COMPLETE.
     */
    public enum State {
        NEW,
        DOWNLOADING,
        DOWNLOADED,
        COMPLETE
    }

    /**
     * Chooses where relative paths are resolved. EXTERNAL_ELSE_INTERNAL falls back to the files
     * directory when no external "res" directory is available.
     */
    public enum Storage {
        EXTERNAL, EXTERNAL_ELSE_INTERNAL, INTERNAL
    }
}
