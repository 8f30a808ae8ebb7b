/*
 * Click handler that passes a tap on its view to FeedbackDialog.dialCustomerService().
 */
package org.cocos2dx.FishingJoy2;

import android.view.View;

class DialServiceClickListener implements View.OnClickListener{
    final ShowCodeDialogTask parent;
    DialServiceClickListener (ShowCodeDialogTask parent) { this.parent = parent; }

    @Override
    public void onClick(View v) {
        FeedbackDialog.dialCustomerService();
    }
}
