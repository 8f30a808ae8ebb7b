/*
 * Shows a short toast with the login-success string each time it runs.
 */
package org.cocos2dx.lib;

import android.widget.Toast;

final class ToastTask implements Runnable {

    public void run() {
        Toast.makeText(PlatformWrapper.getActivity(), R.string.login_success, Toast.LENGTH_SHORT)
                .show();
    }
}
