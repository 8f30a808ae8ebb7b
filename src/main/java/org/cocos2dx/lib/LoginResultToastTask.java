/*
 * Shows a short toast with the login-success or login-failed string, chosen by the flag captured
 * at construction.
 */
package org.cocos2dx.lib;

import android.widget.Toast;

final class LoginResultToastTask implements Runnable {

    final boolean isSuccess;

    LoginResultToastTask(boolean success) {
        isSuccess = success;
    }

    public void run() {
        if (isSuccess) {
            Toast.makeText(PlatformWrapper.getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(PlatformWrapper.getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
