/*
 * Passes a dialog button press to native code, using the listener's serial and buttonIndex as read
 * when the task runs.
 */
package org.cocos2dx.lib;

class ClickTask implements Runnable {
    final DialogClickListener listener;

    ClickTask(DialogClickListener listener) {
        this.listener = listener;
    }

    public void run() {
        NativeWrapper.nativeClickedButtonAtIndex(this.listener.serial, this.listener.buttonIndex);
    }
}
