package org.cocos2dx.FishingJoy2;

import android.app.Activity;

import org.cocos2dx.cmmm.CMMMAdapter;

/**
 * Base of the game's activity. The native game asks for the location first
 * (NativeWrapper.startRequestLocation); China Mobile SMS billing is set up after that.
 */
public class GameActivity extends Activity {
	/**
	 * Sets up China Mobile SMS billing; call it only after the location request.
	 */
	public void initCMSMS() {
		CMMMAdapter.initialized();
	}
}
