package com.brabeto.android.trackingcode;

/**
 * Callback that receives the tracking outcome as a single integer status code.
 */
public abstract interface SmartmadTrackingCodeListener
{
  public abstract void onTrackingStatus(int status);
}
