/*
 * Receives the Unicom SDK's payment result and maps the integer result code to success or failure.
 * It then triggers the matching UnicomAdapter callback and logs the outcome with product details
 * to Flurry.
 */
package org.cocos2dx.unicom;

import com.unicom.dcLoader.Utils.UnipayPayResultListener;

import java.util.Hashtable;

import org.cocos2dx.lib.FlurryWrapper;
import org.cocos2dx.lib.IapProductInfo;
import org.cocos2dx.lib.PlatformWrapper;

public class UnipayPayResultHandler implements UnipayPayResultListener
{
	final UnicomAdapter adapter;
	
	public UnipayPayResultHandler(UnicomAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void PayResult(String spCode, int resultCode, String Reserver)
	{
        String status = "Unknown";
	    boolean outcome;
		// Codes 15 and 9 count as success. Code 3 is labelled Cancel, 2 is Failed, and any other
		// code stays Unknown; all of these are treated as failure. For example, resultCode 3 posts
		// PayFailRunnable and logs Result Cancel.
		switch(resultCode)
		{
		case 15:
			status = "Success";
			outcome = true;
			break;
		case 9:
		
			status = "Success";
			outcome = true;
			break;
		case 3:
			status = "Cancel";
			outcome = false;
			break;
		case 2:
			status = "Failed";
			outcome = false;
			break;
		default:
			outcome = false;
			break;	
		}
		if(outcome == true) {
		    UnicomAdapter.onPaySuccess();
		} else {
		    UnicomAdapter.payFailed();
		}
		UnicomAdapter.log("Pay result " +  status);
        // Guarded so that an analytics exception is printed and not thrown back into the SDK
        // callback.
        try
        {
            Hashtable<Object, Object> hash = new Hashtable<Object, Object>();
            hash.put("ProductID", UnicomAdapter.currentProductId);
            hash.put("ProductPrice", "" + IapProductInfo.getProductPrice(UnicomAdapter.currentProductId));
            hash.put("UDID", PlatformWrapper.getUid());
            hash.put("Result", status);
            FlurryWrapper.logEvent("CUIAPAdapter smsResult", hash);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
	}
}
