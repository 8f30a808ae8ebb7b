package com.jalvatia.engine;

import java.util.Comparator;

/**
 * Order of the download queue: HIGH requests before LOW ones.
 */
public class QueuePolicy implements Comparator<DownloadRequest> {
	@Override
	public int compare(DownloadRequest lhs, DownloadRequest rhs) {
		// The ordinal difference is -1, 0 or 1, so HIGH sorts before LOW.
		return rhs.getPriority().ordinal() - lhs.getPriority().ordinal();
	}
}
