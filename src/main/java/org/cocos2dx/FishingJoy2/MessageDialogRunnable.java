/*
 * Shows a one-button alert with the given message text. As a Runnable it can be posted to the UI
 * thread, where dialogs must be created.
 */
package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;

import org.cocos2dx.lib.PlatformWrapper;

final class MessageDialogRunnable implements Runnable {
    final String message;
    MessageDialogRunnable(String msg) { message = msg; }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlatformWrapper.getActivity());
        builder.setMessage(message).setPositiveButton(R.string.btn_confirm,
                new MessageDialogOkListener(this)).create().show();
    }
}
