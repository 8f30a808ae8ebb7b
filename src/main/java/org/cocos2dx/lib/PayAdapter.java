/*
 * Contract for a payment channel: its name, async login and login state, product data requests,
 * payment by product ID, pay mode, and network reachability checks.
 */
package org.cocos2dx.lib;

public interface PayAdapter {
    public String getAdapterName();

    public void loginAsync();

    public boolean isLogin();

    public void requestProductData(String productID);

    public void addPayment(String productID);

    public void setPayMode(int payMode);

    public boolean networkReachable();

    public void networkUnReachableNotify();
}
