/*
 * Intercepts the back key on the feedback dialog and asks whether to stay or leave, instead of
 * letting the dialog close at once. Stay goes to BackKeyConfirmListener and leave goes to
 * BackKeyCancelListener, which dismisses the feedback dialog.
 */
package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.cocos2dx.lib.PlatformWrapper;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final ShowCodeDialogTask parent;
    BackKeyListener (ShowCodeDialogTask parent) { this.parent = parent; }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean keyDown = false;

        // Only the key press is handled, and returning true consumes it. Key-up and every other
        // key return false and go to the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlatformWrapper.getActivity());
            builder.setMessage(R.string.feedback_leave_confirm).setPositiveButton(R.string.feedback_stay,  new BackKeyConfirmListener(this)).setNegativeButton(R.string.feedback_leave, new BackKeyCancelListener(this)).create().show();
            keyDown = true;
        }
    
        return keyDown;
    }
}
