/*
 * On a tap, asks whether to stay on or leave the feedback dialog, using the same message and
 * buttons as the back-key prompt. Stay goes to SupportDialogOkListener and leave goes to
 * SupportDialogCancelListener.
 */
package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;
import android.view.View;

import org.cocos2dx.lib.PlatformWrapper;

class SupportDialogClickListener implements View.OnClickListener{
    final ShowCodeDialogTask parent;
    SupportDialogClickListener (ShowCodeDialogTask parent) { this.parent = parent; }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlatformWrapper.getActivity());
        builder.setMessage(R.string.feedback_leave_confirm).setPositiveButton(R.string.feedback_stay,  new SupportDialogOkListener(this)).setNegativeButton(R.string.feedback_leave, new SupportDialogCancelListener(this)).create().show();
    }
}
