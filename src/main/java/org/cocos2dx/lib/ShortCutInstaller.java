/*
 * Adds a launcher shortcut for the running activity at most once. createShortCut stops when native
 * code disables it, when the stored haveCreatedShortCut flag is set, or when isInstallShortCut
 * finds a favorites row with the same title. Otherwise it broadcasts an install-shortcut intent
 * and sets the flag. isInstallShortCut locates the launcher settings provider through
 * findProviderAuthority and queries it by title.
 */
package org.cocos2dx.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import java.util.List;

public class ShortCutInstaller {
	
	private static Class<?> extraClass = null;
	
	/**
	 * Scans each installed package's providers and returns the authority of the first one whose
	 * read or write permission equals the given string; returns null for a null permission, a null
	 * package list, or no match.
	 */
	static String findProviderAuthority(Context context,
			String requiredPermission) {
		if (requiredPermission == null) {
			return null;
		}

		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(
				PackageManager.GET_PROVIDERS);
		if (packages == null) {
			return null;
		}

		for (PackageInfo info : packages) {
			ProviderInfo[] providers = info.providers;
			if (providers == null) {
				continue;
			}
			for (ProviderInfo provider : providers) {
				if (requiredPermission.equals(provider.readPermission)) {
					return provider.authority;
				}
				if (requiredPermission.equals(provider.writePermission)) {
					return provider.authority;
				}

			}
		}

		return null;
	}

	private static void log(String message) {
		PlatformWrapper.LogD("ShortCut", message);
	}

	/**
	 * typical android shortcut installation
	 * 
	 * @param resIcon
	 *            resource icon
	 * @param resString
	 *            resource display name
	 */
	public static void createShortCut(int resIcon, int resString) {
		if (!enabled()) {
			return;
		}

		// Once set, this flag makes every later call return here, even if the shortcut has since
		// been removed.
		if (PlatformWrapper.getBooleanForKey("haveCreatedShortCut")) {
			return;
		}

		if (isInstallShortCut(resString)) {
			return;
		}

		// add shortcut
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, PlatformWrapper
				.getActivity().getString(resString));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
				PlatformWrapper.getActivity().getApplicationContext(), resIcon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// The launch target defaults to the current activity's class unless setExtraClass stored
		// another.
		Class<?> launchClass = extraClass;
		if (launchClass == null) {
			launchClass = PlatformWrapper.getActivity().getClass();
		}
		Intent intent = new Intent(PlatformWrapper.getActivity()
				.getApplicationContext(), launchClass);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		PlatformWrapper.getActivity().sendBroadcast(shortcut);

		PlatformWrapper.setBooleanForKey("haveCreatedShortCut", true);
	}

	public static boolean enabled() {
		boolean native_enable = NativeWrapper.nativeShortCutEnabled();
		if (!native_enable) {
			log("nativeEnabled return false!");
		}
		return native_enable;
	}

	public static boolean isInstallShortCut(int resId) {
		try {
			boolean isInstallShortcut = false;
			ContentResolver cr = PlatformWrapper.getActivity()
					.getContentResolver();
			String authority = findProviderAuthority(PlatformWrapper
					.getActivity().getApplicationContext(),
					"com.android.launcher.permission.READ_SETTINGS");
			if (authority == null) {
				// Falls back to a provider guarded by the write permission when none requires the
				// read one.
				authority = findProviderAuthority(PlatformWrapper
						.getActivity().getApplicationContext(),
						"com.android.launcher.permission.WRITE_SETTINGS");
			}
			Uri CONTENT_URI = Uri
					.parse("content://" + authority + "/favorites?notify=true");
			Cursor c = cr.query(
					CONTENT_URI,
					new String[] { "title", "iconResource" },
					"title=?",
					new String[] { PlatformWrapper.getActivity().getString(
							resId) }, null);

			// A shortcut counts as installed when at least one favorites row has exactly the
			// app-name title; the icon is not compared.
			if (c != null && c.getCount() > 0) {
				isInstallShortcut = true;
			}
			if (c != null) {
				c.close();
			}
			return isInstallShortcut;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception counts as installed, so createShortCut returns without broadcasting or
			// setting haveCreatedShortCut, and it checks again on the next call.
			return true;
		}
	}

	public static void setExtraClass(Class<?> extraClass) {
		// Ignored while native code reports shortcuts disabled, so the previous class stays.
		if (enabled())
			ShortCutInstaller.extraClass = extraClass;
	}
}
