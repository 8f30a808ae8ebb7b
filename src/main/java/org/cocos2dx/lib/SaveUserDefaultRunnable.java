/*
 * Starts a SaveUserDefaultAsyncTask; saveUserDefaultAsync posts it to the UI handler.
 */
package org.cocos2dx.lib;

final class SaveUserDefaultRunnable implements Runnable
{
  public void run()
  {
	new SaveUserDefaultAsyncTask(this).execute(new String[] {});
  }
}
