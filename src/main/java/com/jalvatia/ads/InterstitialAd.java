/*
 * Public interstitial facade that forwards every call to one InterstitialEngine shared by all
 * instances. The first instance created becomes the engine's container. Each later construction
 * only points the engine at the newest activity, so the most recent constructor call decides which
 * activity the engine uses.
 */
package com.jalvatia.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.v4.ads.InterstitialEngine;

public class InterstitialAd
  implements AdContainer
{
  private static InterstitialEngine engine = null;

  public InterstitialAd(Activity activity)
  {
    // The class lock makes the create-once check atomic when instances are built on several
    // threads.
    synchronized (InterstitialAd.class)
    {
      if (engine == null)
        engine = new InterstitialEngine(this, activity);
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

  public void donotReloadAfterClose()
  {
    engine.disableReloadAfterClose();
  }

  public boolean isReady()
  {
    return engine.isReady();
  }

  public void loadAd(AdRequest request)
  {
    engine.loadAd(request);
  }

  public void setAdListener(AdListener adListener)
  {
    engine.setAdListener(adListener);
  }

  public void setCloseMode(int mode)
  {
    engine.setCloseMode(mode);
  }

  public void setDisplayTime(int millisecond)
  {
    engine.setDisplayTime(millisecond);
  }

  public void setPublisherId(String id)
  {
    engine.setPublisherId(id);
  }

  public void show(ViewGroup rootView, String adType)
    throws PBException
  {
    engine.show(rootView, adType);
  }

  public void showFloatView(Activity activity, double widthRatio, String adType)
    throws PBException
  {
    engine.showFloatView(activity, widthRatio, adType);
  }

  public void showInnerAd(Activity activity)
  {
    engine.showAdByType(activity, 4);
  }

  public void showPreAd(Activity activity, double widthRatio)
  {
    // The pre-ad is shown with an empty ad type string.
    engine.showPreAd(activity, widthRatio, "");
  }
}
