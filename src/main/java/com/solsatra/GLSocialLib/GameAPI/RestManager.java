/*
 * Sends an authenticated POST to a given URL and forwards the outcome to native code. getRest
 * stores the token in a shared field and runs a RestWorker on the caller's thread, so the call
 * blocks until the request ends. The worker waits briefly for a non-null token, adds it as an
 * OAuth header, reads the whole body, and reports through the RestManagerListener callbacks this
 * class implements. Errors reach nativeGameAPIDidNotComplete and bodies reach
 * nativeGameAPICompleteWithData.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.accounts.AccountManager;
import android.app.Activity;
import android.net.http.AndroidHttpClient;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftD6HM.R;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;

public class RestManager implements RestManagerListener {
	public static final String SIMPLE_SCOPE = "https://www.googleapis.com/auth/games https://www.googleapis.com/auth/plus.login";
	/**
	 * With the 200 ms sleep per attempt, a missing token is waited for at most about 2 seconds (10
	 * × 200 ms).
	 */
	private static final int RETRY_COUNT = 10;
	/**
	 * Evaluated when the class is first loaded, so GameAPIAndroidGLSocialLib.s_instance and its
	 * activity must already exist before RestManager is first touched.
	 */
	private static final String CLIENT_ID = GameAPIAndroidGLSocialLib.s_instance.getGameActivity().getString(R.string.game_api_app_id) + ".apps.googleusercontent.com";
	private static final String TAG = "RestManager";
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * Needed only to invalidate the token after a 401 response.
	 */
	private Activity mContext = null;
    private AccountManager mManager;
	/**
	 * Read by the inner worker and overwritten by each getRest call.
	 */
	private String authToken = null;
	
	public RestManager(Activity ctx)
	{
		mContext = ctx;
	}
	
	/**
	 * A null token is not rejected here; the worker then waits and reports "No auth token
	 * available" if it stays null.
	 */
	public void getRest(String url, String token)
	{
		authToken = token;
		RestWorker worker = new RestWorker(this);
		worker.RunQuery(url);
	}
	
	@Override
	public void onRestError(String error) {
		ConsoleAndroidGLSocialLib.Log_Major_Error("Rest Error:" + error);
		GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Rest Error:" + error);
	}

	@Override
	public void onRestResponse(String response) {
		GameAPIAndroidGLSocialLib.nativeGameAPICompleteWithData(response, false, null);
	}

    /**
     * Non-static inner class, so it reads the outer authToken and mContext directly.
     */
    class RestWorker {
    	private RestManagerListener mDelegate;
    	public RestWorker(RestManagerListener delegate)
    	{
    		mDelegate = delegate;
    	}
		private void RunQuery(String url) 
		{
			try {
		          int attempts = RETRY_COUNT;

		          while (authToken == null && attempts > 0) {
		            ConsoleAndroidGLSocialLib.Log_Verbose("A valid OAuth token is required, waiting and retrying " + attempts + " more times...");

		            attempts--;

		            try {
		              // An interrupt is only printed; the loop keeps counting down instead of
		              // stopping early.
		              Thread.sleep(200);
		            } catch (InterruptedException e) {
		              e.printStackTrace();
		            }
		          }

		          // Reached with a null token only after all attempts are used up, and no request
		          // is sent.
		          if (authToken == null) {
		        	  mDelegate.onRestError("No auth token available");
		            return;
		          }

		          ConsoleAndroidGLSocialLib.Log_Verbose("Access token available");

		          // A new client per query; it is closed on the 401 path and after the body is
		          // read.
		          AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		          HttpPost request = new HttpPost(url);

		          request.setHeader("Authorization", "OAuth " + authToken);

		          HttpResponse response = client.execute(request);



		          StatusLine status = response.getStatusLine();

		          // Only a 401 invalidates the token with GoogleAuthUtil and reports an error, and
		          // nothing else. Other non-200 codes are only logged, and the body is still read.
		          if (status != null && status.getStatusCode() != HttpStatus.SC_OK) {

		            // Any non-200 status is logged here, then only a 401 stops the flow below.
		            ConsoleAndroidGLSocialLib.Log_Minor_Error("Error " + status + " when requesting person data from " + request.getURI().toString());

		            if (status.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
		              GoogleAuthUtil.invalidateToken(mContext, authToken);
		              mDelegate.onRestError("Error " + status + " when requesting person data from " + request.getURI().toString());
		              client.close();
		              return;
		            }



		          }


		          // The body is read in chunks of up to 4096 bytes until read returns -1, so a
		          // 10,000-byte body takes three reads (4096, 4096, 1808).
		          InputStream inputStream = response.getEntity().getContent();
		          ByteArrayOutputStream content = new ByteArrayOutputStream();


		          byte[] buffer = new byte[IO_BUFFER_SIZE];
		          int readBytes = 0;
		          while ((readBytes = inputStream.read(buffer)) != -1) {
		            content.write(buffer, 0, readBytes);
		          }
		          client.close();

		          // Decoded as UTF-8 whatever charset the server declares.
		          String fullResponse = new String(content.toByteArray(), "UTF-8");
		          ConsoleAndroidGLSocialLib.Log_Debug("Response: " + fullResponse);
		          mDelegate.onRestResponse(fullResponse);
		        } catch (IOException e) {
		          // Failures in execute or while reading all surface as the same generic message.
		          e.printStackTrace();
		          mDelegate.onRestError("Something went wrong");
		        }
			
		}
    
    
    
    }
	
	
}
