package org.cocos2dx.lib;

/**
 * Static forwarder to one MultiModeAdapter. Every call is a no-op while no adapter is set.
 */
public class MultiModeWrapper {

	private static void log(String message) {
		PlatformWrapper.LogD("MultiModeWrapper", message);
	}

	/**
	 * Static, so there is one adapter per process; setAdapter replaces it.
	 */
	private static MultiModeAdapter adapter = null;

	/**
	 * Passing null clears the adapter, which turns the calls below into no-ops.
	 */
	public static void setAdapter(MultiModeAdapter in_adapter) {
		adapter = in_adapter;
	}

	public static boolean isAuthValid() {
		boolean is_valid = false;
		// The persisted logout flag wins over the adapter. After logOut this reports false
		// whatever the adapter says.
		if (!PlatformWrapper.getBooleanForKey("MultiModeLogout") && adapter != null) {
			is_valid = adapter.isAuthValid();
		}
		log("isAuthValid " + is_valid);
		return is_valid;
	}

	public static void logIn() {
		log("logIn");
		if (adapter != null) {
			// logIn leaves the MultiModeLogout flag as it is, so after a logOut isAuthValid keeps
			// reporting false; nothing in this class clears the flag.
			adapter.logIn();
		}
	}

	public static void logOut() {
		log("logOut");
		// The flag is stored before the adapter call, so it is set even when no adapter exists.
		PlatformWrapper.setBooleanForKey("MultiModeLogout", true);
		if (adapter != null) {
			adapter.logOut();
		}
	}

	public static void uploadScore(int score) {
		log("uploadScore");
		if (adapter != null) {
			adapter.uploadScore(score);
		}
	}

	public static void requestMyUserInfo() {
		log("requestMyUserInfo");
		if (adapter != null) {
			adapter.requestMyUserInfo();
		}
	}

	public static void requestFriendsInfo() {
		log("requestFriendsInfo");
		if (adapter != null) {
			adapter.requestFriendsInfo();
		}
	}

	public static void requestFriendCanInvited() {
		log("requestFriendCanInvited");
		if (adapter != null) {
			adapter.requestFriendCanInvited();
		}
	}

	public static void requestInviteFriends(String tagFriendIds,
			String description, String inviteId) {
		// Unlike the other calls, the invite and share calls are not logged.
		if (adapter != null) {
			adapter.requestInviteFriends(tagFriendIds, description, inviteId);
		}
	}

	public static void shareToFriends(String tagFriendIds, String description,
			String inviteId) {
		if (adapter != null) {
			adapter.shareToFriends(tagFriendIds, description, inviteId);
		}
	}
}
