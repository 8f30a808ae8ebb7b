/*
 * Static facade that forwards more-game calls to a single MoreGameAdapter. Each forwarding method
 * calls the adapter only when one is set and nativeMoreGameEnabled returns true, which is checked
 * fresh on every call; otherwise the call is only logged. The logging flag is stored so that an
 * adapter set later receives the last value.
 */
package org.cocos2dx.lib;

public class MoreGameWrapper {

	private static MoreGameAdapter currentAdapter = null;
	
	private static boolean loggingEnabled = false;
	
	private static void log(String message) {
		PlatformWrapper.LogD("MoreGameWrapper", message);
	}
	
    public static void checkReward()
    {
    	log("checkAppPromotionAward");
    	if(currentAdapter != null && enabled())
    	{
    		currentAdapter.checkReward();
    	}
    }
    
    public static void enableLogging(boolean enable)
    {
		log("enableLogging:" + enable);

		if(enabled())
		{
			loggingEnabled = enable;
			if(currentAdapter != null)
			{
				currentAdapter.enableLogging(enable);
			}
		}
    }
    
    public static boolean enabled()
	{
		boolean native_enable = NativeWrapper.nativeMoreGameEnabled();
		if(!native_enable)
		{
			log("nativeEnabled return false!");
		}
		return native_enable;
	}
    
    public static void release()
    {
    	
    	log("release");
    	
    	if(currentAdapter != null && enabled())
		{
    		currentAdapter.release();
		}
    }
    
    /**
     * While native code reports disabled, the adapter is not stored at all, so currentAdapter
     * stays as it was until this is called again while enabled.
     */
    public static void setCurrentAdapter(MoreGameAdapter adapter)
    {
    	log("setCurrentAdapter");
    	
    	if(enabled())
		{
			MoreGameWrapper.currentAdapter = adapter;
			
			if(currentAdapter != null)
			{
				currentAdapter.enableLogging(loggingEnabled);
			}
		}
    }
    
    public static void show()
    {
    	log("showMoreGame");
    	
    	if(currentAdapter != null && enabled())
    	{
    		currentAdapter.show();
    	}
    }
    
    public static void showInnerRecommend(int nIndex)
    {
    	log("showMoreGame");
    	
    	if(currentAdapter != null && enabled())
    	{
    		currentAdapter.showInnerRecommend(nIndex);
    	}
    }
}
