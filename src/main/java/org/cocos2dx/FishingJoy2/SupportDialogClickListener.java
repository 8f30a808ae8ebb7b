package org.cocos2dx.FishingJoy2;

import android.app.AlertDialog;
import android.view.View;

import org.cocos2dx.lib.PlatformWrapper;

class SupportDialogClickListener implements View.OnClickListener{
    final ShowCodeDialogTask parent;
    SupportDialogClickListener (ShowCodeDialogTask pt) { parent = pt; }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PlatformWrapper.getActivity());
        builder.setMessage(2131231120).setPositiveButton(2131231104,  new SupportDialogOkListener(this)).setNegativeButton(2131231103, new SupportDialogCancelListener(this)).create().show();
    }
}
