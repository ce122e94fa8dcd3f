/*
 * Downloads the whole body of an HTTP or HTTPS URL into a byte array and blocks the calling thread
 * until the download finishes. The work runs in a Callable on a fresh single-thread executor, and
 * the caller waits on its Future, so the network I/O happens off the calling thread. A non-HTTP
 * connection, a non-200 response or any exception all end in a null result rather than a thrown
 * exception.
 */
package com.solsatra.GLSocialLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlatformAndroid 
{      
	public static native void nativeInit();
	
	/**
	 * Returns the body bytes or null. url must parse as a java.net.URL; otherwise the
	 * MalformedURLException is caught inside the callable and null is returned.
	 */
	public static byte[] GetDataFromURL(final String url)
    {
    	// download on a single worker thread and wait for the result
    	Callable<byte[]> callable = new Callable<byte[]>() {
            @Override
            public byte[] call() 
            {
                try 
                {                 
                	ConsoleAndroidGLSocialLib.Log_Debug("PlatformAndroid: Downloading data from url: " + url);
                	URL address = new URL(url);    
                	
                	URLConnection urlConnection = address.openConnection();            	
                            	
            		// Schemes such as file or jar give a connection of another type, which is
            		// rejected because the GET setup below needs an HttpURLConnection.
            		if (!(urlConnection instanceof HttpURLConnection)) 
            		{                
            			ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: Unable to open connection");
            			return null;     			
            		}
        			int responseCode = 0;
        			InputStream urlStream = null;
        			int contentLength = 0;
        			try 
        			{
        				HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;   
        				httpConnection.setAllowUserInteraction(false);
        				// Followed redirects can still end in HTTP_OK below, while a redirect the
        				// connection does not follow leaves a 3xx code and yields null.
        				httpConnection.setInstanceFollowRedirects(true);
        				httpConnection.setRequestMethod("GET");
        				httpConnection.connect();
        				// error check
        				responseCode = httpConnection.getResponseCode();
        				
        				if (responseCode != HttpURLConnection.HTTP_OK) 
        				{
        					ConsoleAndroidGLSocialLib.Log_Debug("PlatformAndroidL: response code diff than ok: " + responseCode);
        					
        					// Throwing sends every non-200 code to the catch below, so even 204 or
        					// 206 yield null.
        					throw new Exception();
        				}
        				urlStream = httpConnection.getInputStream();
        				// getContentLength returns -1 when the length is unknown or does not fit
        				// an int, and that value selects the open-ended read below.
        				contentLength = httpConnection.getContentLength();				
        			} 
        			catch (Exception e) 
        			{				
        				ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: Unable to get input stream from URL. Exception: " + e.toString());
        				return null;
        			}
        			// Return the downloaded buffer
        			if (contentLength < 0) 
        			{
        				// Content Length is not specified, we will read as much as we can in a generic manner
        				byte buffer[] = new byte[4096];
        				// Each read call fills at most 4096 bytes, and the loop stops when read
        				// returns -1 at the end of the stream.
        				ByteArrayOutputStream buffStream = new ByteArrayOutputStream();
        				int read;
        				while ((read = urlStream.read(buffer)) > 0) 
        				{
        					buffStream.write(buffer, 0, read);
        				}
        				
        				return buffStream.toByteArray();
        			} 
        			else 
        			{
        				// There is a content length read exactly that much
        				byte buffer[] = new byte[contentLength];
        				// Reads may return fewer bytes than asked, so the loop keeps filling from
        				// totalRead until contentLength bytes are in or the stream ends. With
        				// contentLength 0 the first read asks for 0 bytes, returns 0, and an empty
        				// array is returned. If the stream ends early, bytes past totalRead stay
        				// zero.
        				int totalRead = 0;
        				int read = 0;
        				do {
        					read = urlStream.read(buffer, totalRead, contentLength - totalRead);
        					if (read > 0) 
        					{
        						// check that we actually read some bytes
        						totalRead += read;
        					} 
        					else 
        					{
        						break;
        					}
        				} while (totalRead < contentLength);
        				        				
        				return buffer;
        			}
                } 
                catch (Exception e) 
                {
                }
                // Reached when the outer catch swallows an exception from URL parsing, connecting
                // or reading.
                return null;
            }
        };
        
        try 
        {
        	// A new executor is made for each call, and future.get blocks until the callable
        	// returns, so the method is synchronous for its caller.
        	ExecutorService executor = Executors.newSingleThreadExecutor();
        	Future<byte[]> future = executor.submit(callable);
        	byte[] result = future.get();
        	executor.shutdown();
        	return result;
        } 
        catch (Exception e) 
        {
        }
        
    	// An interruption or an ExecutionException from get also ends here as null.
    	return null;        
    }

}
