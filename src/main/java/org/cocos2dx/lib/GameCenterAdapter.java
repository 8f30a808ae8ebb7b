/*
 * Defines the leaderboard and achievement operations that GameCenterWrapper forwards to whichever
 * implementation it holds.
 */
package org.cocos2dx.lib;

public interface GameCenterAdapter {
	public void reportScore(int score, String category);	
	public void showAchievements();
	public void showGameCenterEntrance(boolean visible);
	public void showLeaderboard(String category);
	public void submitAchievement(String achievementID, double percent);
}
