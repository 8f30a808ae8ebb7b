/*
 * Runnable that tells native code a login attempt succeeded.
 */
package org.cocos2dx.lib;

final class LoginSuccessTask implements Runnable {

    public void run() {
        NativeWrapper.nativeDidLoginSuccess();
    }
}
