package com.jalvatia.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvatia.exception.PBException;
import com.jalvatia.v4.net.AdHttpClient;
import com.jalvatia.v4.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends report URLs (GET) one after another on its own thread. Each report belongs to a list
 * (its sub type: "DownloadList", "ClickList", "CounterList", ...); reports that could not be sent
 * stay in their list, kept in preferences, and go out again with the list's next report.
 */
public class ReportSubmitter {
	private static final String TAG = "CoCoAdSDK-ReportSubmitter";
	/**
	 * At most this many failed reports stay kept per list. The oldest are dropped first.
	 */
	private static final int maxPending = 50;
	private static ReportSubmitter instance = null;

	private final Context context;
	private final SharedPreferences store;
	/**
	 * One thread sends every report, so reports go out in submit order and never in parallel.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private ReportSubmitter(Context context) {
		this.context = context;
		this.store = context.getSharedPreferences("jalvatia_reports", Context.MODE_PRIVATE);
	}

	public static synchronized ReportSubmitter getInstance(Context context) {
		if (instance == null) {
			// The application context is kept because the instance lives as long as the process.
			instance = new ReportSubmitter(context.getApplicationContext());
		}
		return instance;
	}

	public void submitReport(String url, String subType) {
		// A null url or sub type is dropped without queueing anything.
		if (url == null || subType == null) {
			return;
		}
		executor.execute(new ReportTask(this, url, subType));
	}

	/** Sends the list's kept reports and then url; keeps whatever failed. */
	synchronized void send(String url, String subType) {
		// Kept reports go first and the new one last. Each is tried exactly once per call.
		List<String> pending = load(subType);
		pending.add(url);
		List<String> failed = new ArrayList<String>();
		AdHttpClient client = AdHttpClient.getInstance(context);
		for (String report : pending) {
			try {
				client.request(String.class, report, "GET", null);
			} catch (PBException e) {
				Logger.debug(TAG, "report failed, kept:" + report);
				failed.add(report);
			}
		}
		// Example: with 53 failures the last 50 are kept, so the three oldest are lost.
		while (failed.size() > maxPending) {
			failed.remove(0);
		}
		// commit writes before returning, on the sender thread. With no failures this stores "[]",
		// which clears the list.
		store.edit().putString(subType, new JSONArray(failed).toString()).commit();
	}

	private List<String> load(String subType) {
		List<String> list = new ArrayList<String>();
		try {
			// A missing key reads as an empty list. If the stored text cannot be parsed, only the
			// entries read before the error are sent.
			JSONArray kept = new JSONArray(store.getString(subType, "[]"));
			for (int i = 0; i < kept.length(); i++) {
				list.add(kept.getString(i));
			}
		} catch (JSONException e) {
			Logger.debug(TAG, "kept reports unreadable:" + subType);
		}
		return list;
	}

	static final class ReportTask implements Runnable {
		final ReportSubmitter submitter;
		final String url;
		final String subType;

		ReportTask(ReportSubmitter submitter, String url, String subType) {
			this.submitter = submitter;
			this.url = url;
			this.subType = subType;
		}

		@Override
		public void run() {
			submitter.send(url, subType);
		}
	}
}
