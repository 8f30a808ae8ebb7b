/*
 * Public "more games" facade that forwards to one MoreGameEngine shared by all instances. The
 * first instance is the engine's container. Each new instance rebinds the engine to its activity,
 * so the latest construction decides the active activity.
 */
package com.jalvatia.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.v4.ads.MoreGameEngine;

public class MoreGameAd
  implements AdContainer
{
  private static MoreGameEngine engine = null;

  public MoreGameAd(Activity activity)
  {
    synchronized (MoreGameAd.class)
    {
      if (engine == null)
        engine = new MoreGameEngine(this, activity);
      engine.setActivity(activity);
    }
  }

  public void destroy()
  {
    engine.destroy();
  }

  public void dismiss()
  {
    engine.dismiss();
  }

  public boolean isReady()
  {
    return engine.isReady();
  }

  /**
   * This locks only this instance, while the engine is shared by all instances.
   */
  public synchronized void loadAd(AdRequest request)
  {
    engine.loadAd(request);
  }

  public void moregameFromBanner(Activity activity)
    throws PBException
  {
    engine.moregameFromBanner(activity);
  }

  public void setAdListener(AdListener adListener)
  {
    engine.setAdListener(adListener);
  }

  public void setPublisherId(String id)
  {
    // The null check guards only this method; the others assume a constructor has already run.
    if (engine != null)
      engine.setPublisherId(id);
  }

  public void setSourceFrom(int sourceFrom)
  {
    engine.setSourceFrom(sourceFrom);
  }

  public void show(ViewGroup rootView, String adType)
    throws PBException
  {
    engine.show(rootView, adType);
  }

  public void showActivity(Activity activity, String adType)
    throws PBException
  {
    engine.showActivity(activity, adType);
  }

  public void showFloatView(Activity activity, double widthRatio, String adType)
    throws PBException
  {
    engine.showFloatView(activity, widthRatio, adType);
  }
}
