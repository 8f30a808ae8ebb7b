package com.jalvatia.listener;

import com.jalvatia.exception.PBException;

/**
 * Told about one ad slot: an ad arrived, could not be had, came on screen, left the screen.
 */
public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(PBException exception);

	void onPresentScreen();

	void onDismissScreen();
}
