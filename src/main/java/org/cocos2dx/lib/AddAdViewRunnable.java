/*
 * Runs on the UI thread to build the shared ad view. It picks a placement string from adType and
 * sets the native publisher id, the request interval and the display time. It then adds the view
 * at the top right of the activity's ad layout, loads an ad, and registers a config listener so
 * that later config changes reload it.
 */
package org.cocos2dx.lib;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.cyledor.android.stats.CocoaData;
import com.jalvatia.ads.AdView;

final class AddAdViewRunnable implements Runnable {
    final int adType;
    
    AddAdViewRunnable(int adType) {
        this.adType = adType;
    }
    
    @Override
    public void run() {
        String placementID;
        // Types 1 to 3 each have their own placement; any other value, including 0 or a negative
        // one, takes the default.
        switch(adType){
        case 1:
            placementID =  "YOUR_PLACEMENT_ID_1";
            break;
        case 2:
            placementID =  "YOUR_PLACEMENT_ID_2";
            break;
        case 3:
            placementID =  "YOUR_PLACEMENT_ID_3";
            break;
        default:
            placementID =  "YOUR_PLACEMENT_ID_DEFAULT";
            break;
        }
        
        AdManager.adView = new AdView(PlatformWrapper.getActivity(), placementID);
        AdManager.adView.setPublisherId(NativeWrapper.nativeGetJalvatiaID());
        AdManager.adView.setRequestInterval(75);
        AdManager.adView.setDisplayTime(30);
        AdManager.adView.setAdListener(AdManager.getInstance());
        
        // The current activity's content must contain the adLayout view for addView to work.
        LinearLayout layout = (LinearLayout) PlatformWrapper.getActivity().findViewById(R.id.adLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        layout.addView(AdManager.adView, params);
        
        Log.d("addJalvaTiaFixed ", placementID+"   " + adType);
        
        AdManager.loadAd();
        CocoaData.addConfigListener(new AdConfigListener(this));
    }
}
