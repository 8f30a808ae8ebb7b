/*
 * Dialog button listener. When its checkbox is ticked, it stores netWarning=false through
 * commit(), which saves synchronously. An unticked box leaves the stored value as it is, so this
 * listener can switch the warning off but never back on.
 */
package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class NetWarningSaveListener implements DialogInterface.OnClickListener {
	final FishingJoyActivity owner;
	final CheckBox checkBox;
	final SharedPreferences preferences;

	NetWarningSaveListener(FishingJoyActivity owner, CheckBox checkBox,
			SharedPreferences preferences) {
		this.owner = owner;
		this.checkBox = checkBox;
		this.preferences = preferences;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// 将提示开关选项保存
		if (checkBox.isChecked()) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("netWarning", false);
			editor.commit();
		}
	}
}
