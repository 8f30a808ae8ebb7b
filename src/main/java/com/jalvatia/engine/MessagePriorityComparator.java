/*
 * Orders Messages by arg1 so that a higher priority sorts first, and logs each comparison.
 */
package com.jalvatia.engine;

import android.os.Message;

import com.jalvatia.v4.util.Logger;

import java.util.Comparator;

public class MessagePriorityComparator implements Comparator<Message> {
	@Override
	public int compare(Message lhs, Message rhs) {

		return compareByPriority(lhs, rhs);
	}

	/**
	 * Gives -1 when lhs.arg1 is larger. With arg1 values 5 and 2 it returns -1, so 5 comes first
	 * in an ascending sort; equal values give 0.
	 */
	public int compareByPriority(Message lhs, Message rhs) {

		int result = 0;
		int lPriority = lhs.arg1;
		int rPriority = rhs.arg1;

		if (lPriority > rPriority) {
			Logger.debug("CoCoAd-ClientMsgCompare", "lhs has high PRI");
			result = -1;
		}
		else if (lPriority < rPriority) {
			Logger.debug("CoCoAd-ClientMsgCompare", "rhs has high PRI");
			result = 1;
		}
		else {
			Logger.debug("CoCoAd-ClientMsgCompare", "lhs and rhs has same PRI");
			result = 0;
		}
		return result;
	}

}
