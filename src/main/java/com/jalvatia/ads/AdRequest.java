/*
 * Ad request that sends no HTTP body and adds an "ori" orientation parameter to the inherited
 * parameters.
 */
package com.jalvatia.ads;

import android.os.Bundle;

import com.jalvatia.v4.ads.AdStatRequest;
import com.jalvatia.v4.util.AdSettings;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public class AdRequest extends AdStatRequest
{
  /**
   * -1 means unset, and getParams then uses the orientation from AdSettings.
   */
  private int orientation = -1;

  @Override
  public HttpEntity getEntity()
    throws UnsupportedEncodingException
  {
    return null;
  }

  @Override
  public void getParams(Bundle bundle)
  {
    AdSettings settings = AdSettings.getInstance();
    // With no AdSettings instance, nothing is added, not even the inherited parameters.
    if (settings != null)
    {
      super.getParams(bundle);
      if (this.orientation != -1)
        bundle.putString("ori", String.valueOf(this.orientation));
      else
        bundle.putString("ori", String.valueOf(settings.getOrientation()));
    }
  }

  public void setOrientation(int orientation)
  {
    this.orientation = orientation;
  }
}
