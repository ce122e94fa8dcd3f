/*
 * Base for a task whose postResult delivers an Integer result on the UI thread, calling
 * onCancelled when the cancelled flag is set and onPostExecute otherwise; any exception from
 * either hook is swallowed.
 */
package com.solsatra.PushNotification;

import com.solsatra.android.GLUtils.SUtils;

public abstract class AsyncTask {
    private boolean cancelled = false;

    public AsyncTask() {
        cancelled = false;
    }

    protected void onPostExecute(Integer result) {
    }

    protected void onCancelled() {
    }
    
    private void postResult(final Integer result) {
        SUtils.runOnUiThread(new Runnable() {
         public void run() {
        		try{	
        			if(cancelled)
        				onCancelled();
	        		else
	               		onPostExecute(result);
        		}catch(Exception ex){
        		}
      		}
     });
    
    }
}
