/*
 * Runs PlatformWrapper.saveUserDefault on a background thread. Back on the UI thread,
 * onPostExecute clears saveUserDefaultPending, so a later saveUserDefaultAsync call can queue a
 * new save.
 */
package org.cocos2dx.lib;

import android.os.AsyncTask;

class SaveUserDefaultAsyncTask extends AsyncTask<String, Void, Long>
{
  final SaveUserDefaultRunnable owner;
  
  SaveUserDefaultAsyncTask(SaveUserDefaultRunnable owner)
  {
	this.owner = owner;
  }
  
  protected Long saveUserDefaultInBackground(String[] urls)
  {
	PlatformWrapper.saveUserDefault();
	return new Long(0);
  }

  protected void onSaveFinished(Long result)
  {
	PlatformWrapper.saveUserDefaultPending = false;
	PlatformWrapper.LogD("Success to saveUserDefaultAsync");
  }
  
  @Override
  protected Long doInBackground(String... urls)
  {
	return saveUserDefaultInBackground(urls);
  }
  
  @Override
  protected void onPostExecute(Long result)
  {
	onSaveFinished(result);
  }
}
