package org.cocos2dx.lib;

/**
 * Stores and reports the activation state; registered through
 * PlatformWrapper.setActivateDataAdapter.
 */
public abstract interface ActivateDataAdapter
{
	public abstract void setIsActivated(boolean activated);
	
	public abstract boolean getIsActivated();
}
