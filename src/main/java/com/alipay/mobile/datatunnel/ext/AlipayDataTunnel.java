package com.alipay.mobile.datatunnel.ext;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.alipay.mobile.datatunnel.ext.download.DownloadMgr;
import com.alipay.mobile.datatunnel.ext.download.DownloadTask;
import com.alipay.mobile.datatunnel.ext.res.ResMeta;
import com.alipay.mobile.datatunnel.ext.res.ResMeta.State;
import com.alipay.mobile.datatunnel.ext.res.ResMgr;
import com.download.AppInfo;
import com.download.Config;
import com.download.RpcFactory;
import com.download.advance.AdvancedHttpManager;
import com.download.http.HttpManager;
import com.download.info.DeviceInfo;
import com.download.log.LogCatLog;
import com.download.log.PerformanceLog;
import com.download.trans.Request;
import com.download.trans.Response;
import com.download.trans.Transport;
import com.download.util.ConfigUtil;
import com.download.util.ContextHolder;
import com.download.util.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AlipayDataTunnel {

	private static final String			TAG					= "AlipayDataTunnel";

	/** 轮询周期 5分钟（单位：秒） */
	private final int					POLLING_INTERVAL_SECOND	= 300;

	/** 弹消息允许的时间误差 10分钟 */
	private final int					POP_DEVIATION_MILLISECOND	= 10 * 60 * 1000;

	private boolean						mPolling					= false;

	private Context						mContext;

	HttpManager							mHttpManager;

	private RpcFactory					mRpcFactory;

	private DownloadMgr					mDownloadMgr;
	private ResMgr						mResMgr;

	private ExecutorService				mExecutorService;

	private PendingIntent				mPollingPendingIntent;

	public final static String			SHARED_PREFERENCES			= "_data_tunnel_";

	public AlipayDataTunnel(Context ctx) {
		mContext = ctx;
		initRpc();
		mDownloadMgr = new DownloadMgr(this);
		mResMgr = new ResMgr(this);
		mExecutorService = Executors.newCachedThreadPool();
	}

	synchronized private void checkResMetaTask(ResMeta resMeta) throws ParseException {
		LogCatLog.d(TAG, "checkResMetaTask - 检查resMeta是否有task需要执行：" + resMeta.getUuid());

		// Metas without a last task never pop.
		if (resMeta.getLastTask() != null) {
			// 不在允许时间段，不弹消息
			if (!validTime()) {
				LogCatLog.w(TAG, "非法时间段，不弹消息");
			} else {
				AlipayDataTunnelTask task = resMeta.getLastTask();
				if (task.needPopMessage) {
					LogCatLog.d(TAG, "1需要弹消息");
					long now = System.currentTimeMillis();
					// The n-th pop (popTimes counts from 0) is due n intervals after startPopTime.
					// For example, popTimes 2 and intervalPop 3600 give startPopTime + 7,200,000
					// ms. It fires only within the 10 minutes after that moment. With 5-minute
					// polling a tick normally lands in that window, and a second tick in the same
					// window sees the incremented popTimes and waits for the next slot.
					long popMessageTime = task.startPopTime + task.popTimes * task.intervalPop * 1000L;
					LogCatLog.d(TAG, "第一次弹消息时间: " + new Date(task.startPopTime));
					LogCatLog.d(TAG, "已经弹消息次数: " + task.popTimes);
					LogCatLog.d(TAG, "本次弹消息时间: " + new Date(popMessageTime));
					LogCatLog.d(TAG, "当前时间：" + new Date(now));

					// 判断当前时间是否在本次弹消息的时间窗口内
					if (now >= popMessageTime && now < popMessageTime + POP_DEVIATION_MILLISECOND) {
						LogCatLog.d(TAG, "当前时间ok");
						executePopTask(resMeta);
					} else {
						LogCatLog.d(TAG, "当前时间不ok");
					}
				}
			}
		}

	}

	/**
	 * 遍历缓存中的所有任务ResMeta，检查是否需要弹消息
	 */
	final synchronized void checkResMetaTaskInternal() {
		LogCatLog.d(TAG, "checkResMetaTaskInternal");
		Map<String, ResMeta> pausedTasksMapCache = mResMgr.getTaskMetasFromCache();
		Collection<ResMeta> metas = pausedTasksMapCache.values();
		for (ResMeta meta : metas) {
			try {
				// A parse failure for one meta is only printed; the remaining metas are still
				// checked.
				checkResMetaTask(meta);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void executeInstallTask(ResMeta meta) {
		LogCatLog.d(TAG, "executeInstallTask: " + meta.getLastLocalPath());

		// 安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + meta.getLastLocalPath());
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Required when starting an activity from a non-Activity context such as a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

		LogCatLog.d(TAG, "已经安装，从pop task list移除: " + meta.getUuid());
		// The meta is removed as soon as the installer activity is launched, whether or not the
		// user finishes installing, so this uuid gets no further pops.
		mResMgr.removeTaskMeta(meta.getUuid());
	}

	/**
	 * 执行某个资源的弹消息任务
	 */
	synchronized private void executePopTask(ResMeta meta) {
		LogCatLog.d(TAG, "executePopTask");
		AlipayDataTunnelTask task = meta.getLastTask();

		if (!validTask(task)) {
			LogCatLog.d(TAG, "invalid task，从task list中移走ResMeta: " + meta.getUuid());
			mResMgr.removeTaskMeta(meta.getUuid());
		} else {
			// 检查本地安装文件是否存在
			File file = new File(meta.getLastLocalPath());
			if (file.exists()) {
				// 弹消息
				sendResMetaNotification(meta);
			} else {
				LogCatLog.w(TAG, "安装文件不存在，本次不弹消息： " + meta.getUuid());
			}
			// 重新put进task list，设置上次弹消息时间
			task.lastPopTime = task.startPopTime + (long) task.popTimes * (task.intervalPop * 1000);
			// 弹消息次数加一，决定下次弹消息时间
			task.popTimes = task.popTimes + 1;
			// popTimes advances even when the file is missing, so a skipped pop still counts
			// toward popMaxTimes and moves the next slot. Putting the meta back stores the updated
			// counters.
			mResMgr.putTaskMeta(meta);
		}
	}

	/**
	 * 将一些配置文件和接口/service实例化
	 */
	private void initRpc() {
		CookieSyncManager.createInstance(mContext);
		ContextHolder.initialContext(mContext);
		ConfigUtil.initial();

		DeviceInfo.createInstance(mContext);
		AppInfo.createInstance(mContext);
		PerformanceLog.createInstance();

		if (mHttpManager == null) {
			mHttpManager = new AdvancedHttpManager(mContext);
		}
		Config config = new Config() {
			@Override
			public Transport getTransport() {
				return new Transport() {
					@Override
					public Future<Response> execute(Request request) {
						return mHttpManager.execute(request);
					}
				};
			}

			@Override
			public String getUrl() {
				// 网关可由系统属性datatunnel.gateway指向别处(如本机)
				return System.getProperty("datatunnel.gateway", "https://mobilegw.alipay.com/mgw.htm");
			}
		};
		mRpcFactory = new RpcFactory(config);
	}

	private void initTask(ResMeta meta) {
		AlipayDataTunnelTask task = meta.getLastTask();
		task.startPopTime = AlipayDataTunnelUtil.getTime(task.whenPop);
		// The stop time covers popMaxTimes intervals from the start. For example, popMaxTimes 3
		// and intervalPop 600 give startPopTime + 1,800,000 ms.
		task.stopPopTime = task.startPopTime + (long) task.popMaxTimes * task.intervalPop * 1000L;
		mResMgr.addMeta(meta);
		mResMgr.writeMetas();
	}

	private void initTask(ResMeta meta, Date startDate) {
		AlipayDataTunnelTask task = meta.getLastTask();
		task.startPopTime = startDate.getTime();
		// Here the stop time is whenInstall, not a value derived from popMaxTimes.
		task.stopPopTime = AlipayDataTunnelUtil.getTime(task.whenInstall);
		LogCatLog.w(TAG, "确认开始时间：" + startDate);
		LogCatLog.w(TAG, "确认结束时间：" + task.whenInstall);
		mResMgr.addMeta(meta);
		mResMgr.writeMetas();
	}

	private boolean newTask(ResMeta oldMeta, ResMeta meta) {
		AlipayDataTunnelTask oldTask = oldMeta.getLastTask();
		AlipayDataTunnelTask task = meta.getLastTask();
		LogCatLog.d(TAG, "上次task时间：" + oldTask.whenPop);
		LogCatLog.d(TAG, "本次task时间：" + task.whenPop);
		// A task counts as new only when whenPop is non-empty and differs, ignoring case, from the
		// old one.
		return StringUtils.isEmpty(task.whenPop) || task.whenPop.equalsIgnoreCase(oldTask.whenPop) ? false : true;
	}

	/**
	 * 当前时间晚于指定弹消息时间则返回true
	 */
	private boolean popFirstTimes(AlipayDataTunnelTask task) {
		boolean needShow = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date popTime = sdf.parse(task.whenPop);
			LogCatLog.d(TAG, "指定弹消息时间：" + task.whenPop);
			Date now = new Date(System.currentTimeMillis());
			LogCatLog.d(TAG, "当前时间：" + now);
			// 如果当前时间大于弹消息时间
			if (now.after(popTime)) {
				LogCatLog.d(TAG, "当前时间大(晚)于弹消息时间");
				needShow = true;
			} else {
				LogCatLog.d(TAG, "当前时间小(早)于弹消息时间");
			}
		} catch (Exception e) {

		}
		// Any parse failure or a missing whenPop gives false.
		return needShow;
	}

	/**
	 * 使用 Notification 提示
	 * 
	 * @param meta
	 */
	private void sendResMetaNotification(ResMeta meta) {
		LogCatLog.d(TAG, "发送notification");

		// 消息通知栏
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 显示在通知栏上的小图标
		Notification notification = new Notification();
		int smallIcon = 0;
		try {
			smallIcon = mContext.getApplicationInfo().icon;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 点击通知后
		Intent intent = new Intent();
		intent.setAction(AlipayDataTunnelService.ALIPAY_DATATUNNEL_ACTION);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(AlipayDataTunnelService.KEY_ACTION_TYPE, AlipayDataTunnelService.ACTION_INSTALL);
		intent.putExtra(AlipayDataTunnelService.KEY_RESMETA_UUID, meta.getUuid());
		// 每个资源用自己的请求码, 以免拿到另一资源未发出的pending intent
		PendingIntent pendingIntent = PendingIntent.getService(mContext, meta.getUuid().hashCode(), intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		notification.icon = smallIcon;
		notification.tickerText = new String(meta.getLastTask().getBusinessText());
		// 设置默认声音
		notification.defaults = Notification.DEFAULT_SOUND;
		// 使用默认音频流
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// 点击后通知自动消除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(mContext, "通知消息", meta.getLastTask().getBusinessText(),
				pendingIntent);

		// 不同的消息，因为id不同，可以分别显示
		notificationManager.notify(meta.hashCode(), notification);
	}

	private synchronized void startCurrentTask(Bundle b) {
		LogCatLog.d(TAG, "startCurrentTask");
		startTask(mResMgr.getDownloadMeta(b));
	}

	private void startTask(ResMeta meta) {
		LogCatLog.d(TAG, "checking and startTask");
		if (meta == null) {
			LogCatLog.e(TAG, "没有拿到ResMeta !!!");
			return;
		}

		if (AlipayDataTunnelUtil.isInstalled(mContext, meta)) {
			LogCatLog.w(TAG, meta.getName() + "已经安装过了 !!!");
			return;
		}

		// Once whenInstall has passed, nothing is stored or downloaded.
		if (taskEnd(meta)) {
			LogCatLog.w(TAG, "task时间已过.");
			return;
		}

		ResMeta oldMeta = mResMgr.getMeta(meta.getUuid());

		if (oldMeta == null) {
			LogCatLog.d(TAG, "新的meta，没有下载过：" + meta.getUuid());
			mResMgr.addMeta(meta);
			mResMgr.writeMetas();
			meta.startDownload();
		} else {
			ResMeta.State state = oldMeta.getState();
			LogCatLog.d(TAG, "meta状态：" + state);
			// A DOWNLOADED entry is left as it is; any other state is replaced by the new meta and
			// the download restarts.
			if (state == ResMeta.State.DOWNLOADED) {
				LogCatLog.w(TAG, "已经下载完成，什么都不做：" + meta.getUuid());
			} else {
				mResMgr.addMeta(meta);
				mResMgr.writeMetas();
				meta.startDownload();
			}
		}

	}

	/**
	 * Resumes every cached download before the one from the bundle, then makes sure polling runs.
	 * The whole sequence holds this object's lock, so pop checks wait until it ends.
	 */
	final synchronized void startTaskInternal(Bundle b) {
		startAllDownloadTasks();
		startCurrentTask(b);
		startPolling();
	}

	private boolean taskEnd(ResMeta meta) {
		long whenInstall = AlipayDataTunnelUtil.getTime(meta.getLastTask().whenInstall);
		return System.currentTimeMillis() > whenInstall ? true : false;
	}

	/**
	 * 没过期，没超过pop次数，则認可
	 */
	private boolean validTask(AlipayDataTunnelTask task) {
		boolean canValid = false;
		// A task expires only once now passes stopPopTime by more than the 10-minute window, so
		// the last slot can still fire. A popMaxTimes of zero or less sets no count limit;
		// otherwise the task stops when popTimes equals popMaxTimes.
		if (System.currentTimeMillis() > task.stopPopTime + POP_DEVIATION_MILLISECOND) {
			LogCatLog.w(TAG, "已经过了活动截止时间");
		} else if (task.popMaxTimes > 0 && task.popMaxTimes == task.popTimes) {
			LogCatLog.w(TAG, "弹消息已达到最大次数");
		} else {
			canValid = true;
		}
		return canValid;
	}

	/**
	 * 消息的合法的弹消息时间段
	 */
	private boolean validTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		LogCatLog.d(TAG, "当前时间是" + hour + "点" + minute + "分" + second + "秒");
		// Only hours 10 through 21 local time pass, that is 10:00:00 to 21:59:59; the 9 o'clock
		// hour is excluded.
		return hour > 9 && hour < 22 ? true : false;
	}

	public boolean addDownloadTask(String bizType, String infoId) {
		String uuid = mResMgr.findUuid(bizType, infoId);
		if (uuid == null) {
			return false;
		}
		return mDownloadMgr.addDownloadTask(uuid);
	}

	public void changeState(String uuid, State state) {
		mResMgr.changeState(uuid, state);
	}

	/**
	 * 检查当前ResMeta是否有task需要执行
	 * 
	 * @param meta
	 */
	synchronized public void checkImmediateTask(ResMeta meta) {
		LogCatLog.d(TAG, "checkImmediateTask - 下载完成，检查是否有需要执行的task：" + meta.getUuid());

		if (meta.getLastTask() != null) {
			AlipayDataTunnelTask task = meta.getLastTask();
			// 设置信息
			if (task.isNeedPopMessage()) {
				LogCatLog.d(TAG, "0需要弹消息,计算时间");
				// 指定弹消息时间
				long time = AlipayDataTunnelUtil.getTime(task.whenPop);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time);
				LogCatLog.d(TAG, "活动开始时间：" + calendar.getTime());
				// 系统当前时间
				long nowTime = System.currentTimeMillis();
				Calendar nowCal = Calendar.getInstance();
				nowCal.setTimeInMillis(nowTime);
				LogCatLog.d(TAG, "现在时间：" + nowCal.getTime());
				// 如果现在时间在活动开始时间之前
				if (nowTime < time) {
					LogCatLog.d(TAG, "活动还未开始");
					initTask(meta, calendar.getTime());
					// 如果现在时间与活动开始时间相等
				} else if (time == nowTime) {
					LogCatLog.d(TAG, "活动正好开始");
					initTask(meta, calendar.getTime());

				} else {
					LogCatLog.d(TAG, "活动已经开始了");
					int h = calendar.get(Calendar.HOUR_OF_DAY);
					int n = calendar.get(Calendar.MINUTE);
					int s = calendar.get(Calendar.SECOND);

					int nowYear = nowCal.get(Calendar.YEAR);
					int nowMonth = nowCal.get(Calendar.MONTH);
					int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

					int nowH = nowCal.get(Calendar.HOUR_OF_DAY);
					int nowN = nowCal.get(Calendar.MINUTE);
					int nowS = nowCal.get(Calendar.SECOND);

					// The activity has already started, so the start moves to the next occurrence
					// of whenPop's time of day. If that clock time is still ahead today, today is
					// used; otherwise tomorrow. For example, with whenPop at 20:00:00, now 21:15
					// gives tomorrow 20:00:00 and now 08:30 gives today 20:00:00.
					if (nowH < h) {
						// 新计划的时间
						calendar.set(nowYear, nowMonth, nowDay);
						initTask(meta, calendar.getTime());
					} else if (nowH > h) {
						nowCal.set(Calendar.HOUR_OF_DAY, h);
						nowCal.set(Calendar.MINUTE, n);
						nowCal.set(Calendar.SECOND, s);
						nowCal.add(Calendar.DAY_OF_MONTH, 1);
						initTask(meta, nowCal.getTime());
					} else {
						if (nowN < n) {
							// 新计划的时间
							calendar.set(nowYear, nowMonth, nowDay);
							initTask(meta, calendar.getTime());
						} else if (nowN > n) {
							nowCal.set(Calendar.MINUTE, n);
							nowCal.set(Calendar.SECOND, s);
							nowCal.add(Calendar.DAY_OF_MONTH, 1);
							initTask(meta, nowCal.getTime());
						} else {
							if (nowS < s) {
								// 新计划的时间
								calendar.set(nowYear, nowMonth, nowDay);
								initTask(meta, calendar.getTime());
							} else if (nowS > s) {
								nowCal.set(Calendar.SECOND, s);
								nowCal.add(Calendar.DAY_OF_MONTH, 1);
								initTask(meta, nowCal.getTime());
							} else {
								// 时分秒都相等，以当前时间开始
								initTask(meta, nowCal.getTime());
							}
						}
					}
				}
				// initTask has already persisted the meta; this call also puts it into the task
				// cache that checkResMetaTaskInternal walks, which is what lets later pops happen.
				mResMgr.putTaskMeta(meta);
			}
		}
	}

	public boolean checkLocalFile(File localFile, String md5) {
		String fileMd5 = AlipayDataTunnelUtil.md5sum(localFile);
		// A file whose sum cannot be computed never matches.
		if (fileMd5 == null) {
			return false;
		}
		LogCatLog.d(TAG, "file md5: " + fileMd5);
		return fileMd5.equals(md5);
	}

	public void checkNetwork() {
		mDownloadMgr.checkNetwork();

	}

	public void checkResMetaTasks() {
		LogCatLog.d(TAG, "checkResMetaTasks - 检查所有ResMeta，看是否有需要执行的task");
		// Runs on the cached pool and returns at once; checkResMetaTaskInternal synchronizes with
		// the other tasks on this object.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				checkResMetaTaskInternal();
			}
		});
	}

	public void deinit() {
		if (mHttpManager != null) {
			mHttpManager.close();
			mHttpManager = null;
		}
	}

	synchronized public void executeInstallTask(String uuid) {
		LogCatLog.d(TAG, "executeInstallTask: " + uuid);
		ResMeta meta = mResMgr.getMeta(uuid);

		if (meta == null) {
			LogCatLog.w(TAG, "没找到ResMeta: " + uuid);
			return;
		}

		executeInstallTask(meta);
	}

	/**
	 * 获取程序根目录
	 * 
	 * @return File
	 */
	public File getConfigDir() {
		String path = AlipayDataTunnelUtil.getExternalStoragePath("datatunnel");
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public File getConfigFile(String name) {
		File file = null;
		try {
			String path = AlipayDataTunnelUtil.getExternalStoragePath("datatunnel");

			if (path != null) {
				File configDir = new File(path);
				if (!configDir.exists()) {
					configDir.mkdirs();
				}
				file = new File(configDir, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the storage path is null or building the file throws.
		return file;
	}

	public Context getContext() {
		return mContext;
	}

	public ExecutorService getExecutorService() {
		return mExecutorService;
	}

	public ResMeta getMeta(String uuid) {
		return mResMgr.getMeta(uuid);
	}

	public int getNetType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns -1 when there is no active network, otherwise the ConnectivityManager type
		// constant.
		return networkInfo == null ? -1 : networkInfo.getType();
	}

	public ResMeta getResourceMeta(String bizType, String infoId) {
		String uuid = mResMgr.findUuid(bizType, infoId);
		if (uuid == null) {
			return null;
		}
		return mResMgr.getMeta(uuid);
	}

	public RpcFactory getRpcFactory() {
		return mRpcFactory;
	}

	/**
	 * 所有下载任务要继续下载
	 */
	public synchronized boolean startAllDownloadTasks() {
		LogCatLog.d(TAG, "startAllDownloadTasks");
		Map<String, DownloadTask> dlmapCache = mDownloadMgr.getDownloadListFromCache();
		Collection<DownloadTask> dlcol = dlmapCache.values();
		for (DownloadTask task : dlcol) {
			startTask(mResMgr.getMeta(task.getUuid()));
		}
		return true;
	}

	/**
	 * 开启alarm轮询
	 */
	public synchronized void startPolling() {
		LogCatLog.d(TAG, "startPolling - current POLLING is " + mPolling);
		// mPolling is never cleared in this class, so every call after the first does nothing.
		if (!mPolling) {
			AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

			// 检查pollingPendingIntent是否存活，如果是，先取消
			if (mPollingPendingIntent == null) {
				Intent intentAlarmToStart = new Intent();
				intentAlarmToStart.setAction(AlipayDataTunnelService.ALIPAY_DATATUNNEL_ACTION);
				intentAlarmToStart.setPackage(mContext.getPackageName());
				intentAlarmToStart.putExtra(AlipayDataTunnelService.KEY_ACTION_TYPE,
						AlipayDataTunnelService.ACTION_TICK);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
				// setRepeating replaces the alarm rather than adding another.
				mPollingPendingIntent = PendingIntent.getService(mContext, 0, intentAlarmToStart,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				LogCatLog.d(TAG, "已经有一个pending intent，先取消 ");
				alarmManager.cancel(mPollingPendingIntent);
			}

			// 马上开始
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Adding zero seconds leaves the first trigger at the current time. RTC does not wake
			// a sleeping device; ticks wait until it wakes.
			calendar.add(Calendar.SECOND, 0);

			// 重复循环，注册，设置
			alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
					POLLING_INTERVAL_SECOND * 1000L, mPollingPendingIntent);

			mPolling = true;
			LogCatLog.d(TAG, "polling started: " + mPolling);
		}
	}

	public void startTask(final Bundle b) {
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				startTaskInternal(b);
			}
		});
	}
}
