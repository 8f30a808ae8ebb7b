/*
 * Runnable that passes the flag captured at construction to PaymentWrapper.setWeiXinState when
 * run.
 */
package org.cocos2dx.lib;

final class WeiXinStateTask implements Runnable {

    final boolean enabled;

    WeiXinStateTask(boolean flag) {
        this.enabled = flag;
    }

    public void run() {
        PaymentWrapper.setWeiXinState(enabled);
    }
}
