/*
 * Forwards a clicked button's alert serial and button index to native code when run.
 */
package org.cocos2dx.lib;

class ButtonClickRunnable implements Runnable
{
  final DialogClickListener alertEvent;
  
  ButtonClickRunnable(DialogClickListener alertEvent)
  {
	this.alertEvent = alertEvent;
  }
  
  public void run()
  {
	NativeWrapper.nativeClickedButtonAtIndex(alertEvent.serial, alertEvent.buttonIndex);
  }
}
