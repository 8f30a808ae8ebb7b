/*
 * Runnable that tells native code a login attempt failed.
 */
package org.cocos2dx.lib;

final class LoginFailedTask implements Runnable {

    public void run() {
        NativeWrapper.nativeDidLoginFailed();
    }
}
