/*
 * Callback contract that delivers one integer tracking status to its implementer.
 */
package com.brabeto.android.trackingcode;

public interface SmartmadTrackingCodeListener
{
  void onTrackingStatus(int status);
}
