/*
 * Shows the update error dialog with the launcher icon, an error title and the given message. Its
 * single confirm button is handled by UpdateMessageOkListener. Because it creates a dialog, it
 * must run on the UI thread.
 */
package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

class UpdateMessageRunnable implements Runnable {
    final FishingJoyAutoUpdateNotifier notifier;
    final String message;
    UpdateMessageRunnable(FishingJoyAutoUpdateNotifier notifier, String message) {this.notifier = notifier; this.message = message; }

    @Override
    public void run() {
        AlertDialog dialog = new AlertDialog.Builder(PlatformWrapper.getActivity())   
            .setIcon(R.drawable.ic_launcher) 
            .setTitle(R.string.autoupdate_error_title)   
            .setMessage(message)
            .setPositiveButton(R.string.btn_confirm, new UpdateMessageOkListener(this))   
            .create();   
        dialog.show();
    }
}
