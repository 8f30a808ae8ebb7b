package com.jalvatia.v4.util;

import android.content.Context;
import android.net.Uri;

import com.jalvatia.engine.DownloadUrlBuilder;
import com.jalvatia.engine.EventCode;
import com.jalvatia.engine.ReportSubmitter;
import com.jalvatia.v4.ads.AdStatRequest;

/**
 * Reports of the ad views. Clicks, actions, load times and the like go to the ad server as stat
 * requests (evt = the event) through ReportSubmitter; the 23xx status codes go to the download
 * report server like the client's own status reports (evt 22, err = code).
 */
public class StatsReporter {
	/** Event of a page that finished loading; carries its load time. */
	private static final int EVENT_LOADED = 2;
	/**
	 * One reporter per process; it keeps the context of the first caller.
	 */
	private static StatsReporter instance = null;

	private final Context context;
	private String publisherId = null;
	private String appVersion = null;
	private String placementId = null;

	private StatsReporter(Context context) {
		this.context = context;
	}

	/**
	 * Later calls get the same instance, and the context they pass is ignored.
	 */
	public static synchronized StatsReporter getInstance(Context context) {
		if (instance == null) {
			instance = new StatsReporter(context);
		}
		return instance;
	}

	/** The context to send with; resolved when used, as an activity may not be attached yet. */
	private Context context() {
		Context app = FileUtils.getContext();
		// Falls back to the application context of the context given on creation.
		return app != null ? app : context.getApplicationContext();
	}

	/**
	 * Values stay null until set and go into every stat URL built after this.
	 */
	public void setParams(String publisherId, String appVersion, String placementId) {
		this.publisherId = publisherId;
		this.appVersion = appVersion;
		this.placementId = placementId;
	}

	private String statUrl(int adType, int event, String placeId) {
		AdStatRequest request = new AdStatRequest();
		// Zero or less leaves the ad type unset; reportLoadTime passes 0.
		if (adType > 0) {
			request.setAdType(adType);
		}
		request.setEventType(event);
		request.setPublisherID(publisherId);
		request.setAppVersion(appVersion);
		// A null placeId falls back to the one from setParams.
		request.setPlacementID(placeId == null ? placementId : placeId);
		return request.getUrl() + request.getGetMethodUrl();
	}

	private void submit(String url, String subType) {
		ReportSubmitter.getInstance(context()).submitReport(url, subType);
	}

	/** A status code (2301 page loaded, 2302 no client, 2304 download asked) for the ad info. */
	public void reportEvent(String adInfo, int code) {
		DownloadUrlBuilder.execute(DownloadUrlBuilder.createRequest(null, adInfo, EventCode.eventCode22, code), context());
	}

	/** A click on an ad of adType; info is the ad's address and parameters. */
	public void reportClick(int adType, int event, String info, String subType) {
		// info is percent-encoded so its own '&' and '=' do not split the query.
		submit(statUrl(adType, event, null) + "&info=" + Uri.encode(info), subType);
	}

	public void reportAction(int adType, int event, int clickType, int count, String subType) {
		submit(statUrl(adType, event, null) + "&ct=" + clickType + "&num=" + count, subType);
	}

	/** A click on the install button of an ad for the app named label. */
	public void report(int event, int clickType, int adType, String placeId, String label) {
		submit(statUrl(adType, event, placeId) + "&ct=" + clickType + "&name=" + Uri.encode(label), "ClickList");
	}

	public void reportLoadTime(long loadTime, String url, String adInfo) {
		submit(statUrl(0, EVENT_LOADED, null) + "&lt=" + loadTime + "&url=" + Uri.encode(url) + "&info="
				+ Uri.encode(adInfo), "LoadList");
	}

	/** The views stop using this reporter; reports already handed on are still sent. */
	public void release() {
		// Locks on the class, as the synchronized getInstance does, so release and creation cannot
		// interleave. The next getInstance builds a new reporter.
		synchronized (StatsReporter.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
