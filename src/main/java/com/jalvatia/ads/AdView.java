/*
 * Banner layout that wraps a transparent FrameLayout and hands loading, listeners and timing to an
 * AdViewEngine. It can be built in code from an Activity or inflated from XML. The XML path reads
 * the placementID and loadAdOnCreate attributes and may start a load at once. While its window is
 * visible it listens for screen on, off and unlock broadcasts and tells the engine whether that
 * receiver is registered.
 */
package com.jalvatia.ads;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.v4.ads.AdViewEngine;
import com.jalvatia.v4.util.FileUtils;
import com.jalvatia.v4.util.Logger;

public class AdView extends RelativeLayout
  implements AdContainer
{
  static final String logTag = AdView.class.getName();
  AdViewEngine adCore = null;
  private Context context = null;
  /**
   * Registered and unregistered as window visibility changes, so it can be registered several
   * times over the view's life.
   */
  private ScreenStateReceiver screenReceiver = new ScreenStateReceiver(this);

  public AdView(Activity activity)
  {
    // The layout uses the application context, while the activity itself is kept in context for
    // receivers and the engine.
    super(activity.getApplicationContext());
    initView(activity, null);
  }

  public AdView(Activity activity, String placementID)
  {
    super(activity.getApplicationContext());
    initView(activity, placementID);
  }

  public AdView(Context context, AttributeSet attrs)
    throws PBException
  {
    super(context, attrs);
    initFromAttributes(context, attrs);
  }

  public AdView(Context context, AttributeSet attrs, int defStyle)
    throws PBException
  {
    super(context, attrs, defStyle);
    initFromAttributes(context, attrs);
  }

  private void registerScreenReceiver()
  {
    Logger.debug(logTag, "register receiver");
    IntentFilter f = new IntentFilter();
    f.addAction("android.intent.action.SCREEN_OFF");
    f.addAction("android.intent.action.SCREEN_ON");
    f.addAction("android.intent.action.USER_PRESENT");
    this.context.registerReceiver(this.screenReceiver, f);
    if (this.adCore != null)
      this.adCore.setReceiverRegistered(true);
  }

  /**
   * Exceptions are caught so that unregistering a receiver that was never registered only logs.
   */
  private void unregisterScreenReceiver()
  {
    try
    {
      Logger.debug(logTag, "unregister receiver");
      this.context.unregisterReceiver(this.screenReceiver);
      if (this.adCore != null)
        this.adCore.setReceiverRegistered(false);
    }
    catch (Exception e)
    {
      Logger.debug(logTag, "unregister receiver failed");
    }
  }

  /**
   * True while the lock screen restricts input.
   */
  final boolean isKeyguardLocked()
  {
    KeyguardManager myKM = (KeyguardManager)this.context.getSystemService("keyguard");
    return myKM.inKeyguardRestrictedInputMode();
  }

  /**
   * Every constructor ends here, so adCore is set before any public method runs.
   */
  void initView(Activity activity, String placementID)
  {
    this.context = activity;
    FrameLayout adContainer = new FrameLayout(activity);
    adContainer.setFocusable(false);
    adContainer.setHorizontalScrollBarEnabled(false);
    adContainer.setVerticalScrollBarEnabled(false);
    adContainer.setBackgroundColor(Color.TRANSPARENT);
    this.adCore = new AdViewEngine(this, activity, placementID, adContainer);
    addView(adContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
  }

  void initFromAttributes(Context context, AttributeSet attrs)
    throws PBException
  {
    // An Activity is required because initView and AdViewEngine take one.
    if (!(context instanceof Activity))
      throw new PBException(2008, "AdView was initialized with a Context that was not an Activity");
    String placementID = null;
    this.context = context;
    try
    {
      // A failed placementID parse is logged, and the view is still built with a null placement.
      placementID = FileUtils.getStringAttribute("placementID", context, attrs, false);
    }
    catch (Exception e)
    {
      Logger.error(logTag, "parse placementID from xml failed.");
    }
    boolean isLoadAdOnCreate = FileUtils.getBooleanAttribute("loadAdOnCreate", context, attrs);
    initView((Activity)context, placementID);
    if (isLoadAdOnCreate)
      loadAd(new AdRequest());
  }

  public void destroy()
  {
    this.adCore.destroy();
  }

  public boolean isReady()
  {
    return this.adCore.isReady();
  }

  public void loadAd(AdRequest adRequest)
  {
    this.adCore.loadAd(adRequest);
  }

  public void loadCacheAd()
  {
    this.adCore.loadCacheAd();
  }

  public void loadInnerAd()
  {
    this.adCore.loadAdByType(4);
  }

  public void loadPreDownAd()
  {
    this.adCore.loadPreDownAd();
  }

  /**
   * The receiver is registered while the window is VISIBLE, and unregistered for any other
   * visibility.
   */
  @Override
  public void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    // Any other visibility than VISIBLE unregisters.
    if (visibility == View.VISIBLE)
      registerScreenReceiver();
    else
      unregisterScreenReceiver();
  }

  public void setAdListener(AdListener adListener)
  {
    this.adCore.setAdListener(adListener);
  }

  public void setDisplayTime(int millisecond)
  {
    this.adCore.setDisplayTime(millisecond);
  }

  public void setPublisherId(String pubId)
  {
    if (this.adCore != null)
      this.adCore.setPublisherId(pubId);
  }

  public void setRequestInterval(int seconds)
  {
    this.adCore.setRequestInterval(seconds);
  }
}
