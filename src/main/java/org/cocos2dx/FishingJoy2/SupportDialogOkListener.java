package org.cocos2dx.FishingJoy2;

import android.content.DialogInterface;

class SupportDialogOkListener implements DialogInterface.OnClickListener {
    final SupportDialogClickListener parent;
    SupportDialogOkListener(SupportDialogClickListener pt) { parent = pt; }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        return;
    }
}
