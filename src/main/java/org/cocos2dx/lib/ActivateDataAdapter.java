/*
 * Contract for a read-write activation flag, registered through
 * PlatformWrapper.setActivateDataAdapter.
 */
package org.cocos2dx.lib;

public interface ActivateDataAdapter
{
	public void setIsActivated(boolean activated);
	
	public boolean getIsActivated();
}
