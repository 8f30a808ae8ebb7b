/*
 * Routes game-center requests to one GameCenterAdapter held in static state. Each call logs,
 * checks the native enabled flag, and forwards only when an adapter is set; otherwise it does
 * nothing. setAdapter must run while the feature is enabled, or the adapter is never stored and
 * later calls stay no-ops.
 */
package org.cocos2dx.lib;

public class GameCenterWrapper {
	/**
	 * Shared by every call and null until setAdapter runs while enabled. A later setAdapter(null)
	 * made while enabled clears it again.
	 */
	private static GameCenterAdapter mGameCenterAdapter = null;
	
	private static void log(String aLog) {
		PlatformWrapper.LogD("GameCenterWrapper", aLog);
	}
	
	public static boolean enabled() {
		boolean ret = NativeWrapper.nativeGameCenterEnabled();
		if (!ret) {
			log("nativeEnabled return false!");
		}
		return ret;
	}
	
	public static void reportScore(int score, String category) {
		log("reportScore: " + score + " category: " + category);
		if (enabled()) {
			if (null != mGameCenterAdapter) {
				mGameCenterAdapter.reportScore(score, category);
			}
		}
	}
	
	public static void setAdapter(GameCenterAdapter adapter) {
		log("setAdapter");
		if (enabled()) {
			mGameCenterAdapter = adapter;
		}
	}
	
	public static void showAchievements() {
		log("showAchievements");
		if (enabled()) {
			if (null != mGameCenterAdapter) {
				mGameCenterAdapter.showAchievements();
			}
		}
	}
	
	public static void showGameCenterEntrance(boolean visible) {
		log("showGameCenterEntrance: " + visible);
		if (enabled()) {
			if (null != mGameCenterAdapter) {
				mGameCenterAdapter.showGameCenterEntrance(visible);
			}
		}
	}
	
	public static void showLeaderboard(String category) {
		log("showLeaderboard: " + category);
		if (enabled()) {
			if (null != mGameCenterAdapter) {
				mGameCenterAdapter.showLeaderboard(category);
			}
		}
	}
	
	public static void submitAchievement(String achievementID, double percent) {
		log("submitAchievement: " + achievementID + "percentComplete: " + percent);
		if (enabled()) {
			if (null != mGameCenterAdapter) {
				mGameCenterAdapter.submitAchievement(achievementID, percent);
			}
		}
	}
}
