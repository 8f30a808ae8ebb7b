package com.jalvatia.v4.storage;

import com.jalvatia.engine.ReportSubmitter;
import com.jalvatia.v4.util.FileUtils;

/**
 * Hands a download error's report URL to the report lists ("ErrorList"), where it is kept until
 * it has been sent.
 */
public class ErrorReporter {
	public void report(String url) {
		// Before FileUtils.init the report is dropped, not queued.
		if (FileUtils.getContext() != null) {
			ReportSubmitter.getInstance(FileUtils.getContext()).submitReport(url, "ErrorList");
		}
	}
}
