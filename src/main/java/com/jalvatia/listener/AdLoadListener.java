package com.jalvatia.listener;

import com.jalvatia.exception.PBException;
import com.jalvatia.response.AdResponse;

/**
 * Result of one ad request, called on the loading thread.
 */
public interface AdLoadListener {
	void onResponse(AdResponse response);

	void onFailed(PBException ex);
}
