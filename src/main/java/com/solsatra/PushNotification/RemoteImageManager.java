/*
 * Gets a bitmap for the asset named by SimplifiedAndroidUtils.image, looking up its host through a
 * chain of HTTP calls. The chain goes from datacenter list to the datacenter's "pandora" URL
 * (cached in environmentUrls) to a locate call whose answer is the asset host (cached in shared
 * preferences as "iris_service"). GetRemoteAsset downloads on a worker thread while the caller
 * polls the shared volatile asset and loadFailed fields. The response ETag, compared with the one
 * PNImageHelper stored, decides between downloading and saving a fresh copy or reloading the
 * stored one. With no ETag the raw resource of that name is used.
 */
package com.solsatra.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteImageManager
{

	/**
	 * Only the "pandora" key is used; it is filled after a successful lookup so later calls skip
	 * the network.
	 */
	private static HashMap<String, String> environmentUrls;
	private static String assetUrl = null;
	/**
	 * Both fields are volatile because the worker thread in GetRemoteAsset writes them while the
	 * calling thread polls them.
	 */
	private static volatile Bitmap asset;
	private static volatile Boolean loadFailed = false;

	public static Bitmap GetAsset()
	{
		return asset;
	}

	private static String GetAssetURL(Context appContext)
	{
		// A stored host is reused; the network chain runs only when no preference exists, and null
		// comes back only if both fail.
		String irisService = GetIrisServiceFromPreference(appContext);
		if (irisService == null)
			irisService = GetIrisService(appContext);
		// The asset name from SimplifiedAndroidUtils.image is the last path segment.
		if (irisService != null)
			return "https://" + irisService + "/assets/CLIENT_ID/" + SimplifiedAndroidUtils.image;

		return null;
	}

	private static String GetDatacenter()
	{
		String datacenter = null;
		try
		{
			URL url = new URL("https://config.example:443/config/CLIENT_ID/datacenters");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpStatus.SC_OK)
			{
				String datacenterResult = "";
				InputStream data = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(data));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null)
				{
					buffer.append(line);
					buffer.append('\r');
				}
				reader.close();
				datacenterResult = buffer.toString();

				// The object form is tried first; a parse failure falls back to reading an array.
				boolean isObject = true;
				JSONObject jsonObject = null;
				JSONArray jsonArray = null;
				try
				{
					jsonObject = new JSONObject(datacenterResult);
				} catch (JSONException e)
				{
					isObject = false;
				}
				if (isObject)
				{
					if (jsonObject != null)
					{
						// In the object form the "name" value is taken as is; if it is missing the
						// throw reaches the outer catch and null is returned.
						datacenter = jsonObject.getString("name");
					}
				} else
				{
					try
					{
						jsonArray = new JSONArray(datacenterResult);
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject object = jsonArray.getJSONObject(i);
							String name = object.getString("name");
							String status = object.getString("status");

							// The first entry with status "active" and preferred true wins; a
							// missing field in any entry throws and ends the search, even if a
							// later entry would match.
							Boolean preferred = object.getBoolean("preferred");
							if (status.equals("active") && preferred)
							{
								datacenter = name;
								break;
							}
						}
					} catch (JSONException e)
					{
					}
				}
			}
		} catch (Exception e)
		{
		}

		return datacenter;
	}

	private static String GetEnvironment()
	{
		if (environmentUrls == null)
			environmentUrls = new HashMap<String, String>();

		String pandoraUrl = environmentUrls.get("pandora");
		if (pandoraUrl != null && !pandoraUrl.isEmpty())
			return pandoraUrl;

		try
		{
			String datacenter = GetDatacenter();
			if (datacenter != null)
			{
				URL url = new URL("https://config.example:443/config/CLIENT_ID/datacenters/" + datacenter + "/urls");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				int responseCode = urlConnection.getResponseCode();
				if (responseCode == HttpStatus.SC_OK)
				{
					String datacenterUrls = "";
					InputStream data = urlConnection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(data));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					while ((line = reader.readLine()) != null)
					{
						buffer.append(line);
						buffer.append('\r');
					}
					reader.close();
					datacenterUrls = buffer.toString();

					boolean isObject = true;
					JSONObject jsonObject = null;
					JSONArray jsonArray = null;
					try
					{
						jsonObject = new JSONObject(datacenterUrls);
						// If the object parses but lacks "pandora", the array parse below also
						// fails, and pandoraUrl keeps its cached value.
						pandoraUrl = jsonObject.getString("pandora");
					} catch (JSONException e)
					{
						isObject = false;
					}
					if (!isObject)
					{
						try
						{
							jsonArray = new JSONArray(datacenterUrls);
							// In the array form only the first element's "pandora" value is read.
							String wrapper = jsonArray.get(0).toString();

							jsonObject = new JSONObject(wrapper);
							pandoraUrl = jsonObject.getString("pandora");
						} catch (JSONException e)
						{
						}
					}

					// Only non-empty results are cached, so a failed lookup is retried on the next
					// call.
					if (pandoraUrl != null && !pandoraUrl.isEmpty())
						environmentUrls.put("pandora", pandoraUrl);
				}
				urlConnection.disconnect();
			}
		} catch (Exception e)
		{
		}
		return pandoraUrl;
	}

	public static String GetIrisService(Context appContext)
	{
		String response = null;
		try
		{
			String pandora = GetEnvironment();
			if (pandora != null && !pandora.isEmpty())
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(pandora + "/locate?service=asset");
				HttpResponse httpresponse = httpclient.execute(httpget);
				HttpEntity httpentity = httpresponse.getEntity();
				// Only a successful answer names the host; an error's body is no host.
				if (httpentity != null && httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// The whole response body is taken as the host name and inserted into the
					// asset URL as is.
					response = EntityUtils.toString(httpentity);
					if (response != null && !response.isEmpty())
					{
						SharedPreferences pref = Prefs.get(appContext);
						SharedPreferences.Editor editor = pref.edit();
						// Once stored, GetIrisServiceFromPreference returns this value, so later
						// URL builds skip the whole lookup chain.
						editor.putString("iris_service", response); // Storing string
						editor.commit(); // commit changes
					}
				}
			}
		} catch (Exception e)
		{
		}

		return response;
	}

	private static String GetIrisServiceFromPreference(Context appContext)
	{
		SharedPreferences pref = Prefs.get(appContext);
		SharedPreferences.Editor editor = pref.edit();
		if (pref.contains("iris_service"))
		{
			return pref.getString("iris_service", "");
		}

		return null;
	}

	public static boolean GetLocalAsset(Context appContext)
	{
		asset = null;
		int resourceID = 0;
		try
		{
			resourceID = appContext.getResources().getIdentifier(SimplifiedAndroidUtils.image, "raw", appContext.getPackageName());
			asset = BitmapFactory.decodeResource(appContext.getResources(), resourceID);
		} catch (Exception e)
		{
			asset = null;
		}
		// True only when a raw resource with that name exists (non-zero identifier) and it decoded
		// to a bitmap.
		return (asset != null && resourceID > 0);
	}

	public static boolean GetRemoteAsset(final Context appContext)
	{
		// Reset before the thread starts so the poll loop below cannot see a previous call's
		// result.
		asset = null;
		assetUrl = null;
		loadFailed = false;
		Thread thread = new Thread()
		{
			public void run()
			{
				assetUrl = GetAssetURL(appContext);
				if (assetUrl == null || assetUrl.isEmpty())
				{
					// GetAssetURL already tried GetIrisService when no preference was stored; this
					// makes a second network attempt before giving up.
					GetIrisService(appContext);
					assetUrl = GetAssetURL(appContext);
					if (assetUrl == null || assetUrl.isEmpty())
					{
						loadFailed = true;
						return;
					}
				}
				try
				{
					URL url = new URL(assetUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(5000);
					conn.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
					conn.addRequestProperty("User-Agent", "Mozilla");
					conn.addRequestProperty("Referer", "google.com");

					int responseCode = conn.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK)
					{
						// Only one redirect is followed, by opening a fresh connection to the
						// Location header; the read timeout and request headers are not set on it.
						// Other non-200 codes keep the original connection, whose ETag is read
						// below.
						if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
						{
							String redirectUrl = conn.getHeaderField("Location");
							conn = (HttpURLConnection) new URL(redirectUrl).openConnection();
						}
					}
					String etag = conn.getHeaderField("ETag");
					File sdcard = Environment.getExternalStorageDirectory();
					String path = sdcard.getAbsolutePath();
					String etagStorage = PNImageHelper.getEtagAssetFromFile(appContext, SimplifiedAndroidUtils.image);
					if (etag != null && !etag.isEmpty())
					{
						// A differing ETag, or the stored default when none was saved, triggers a
						// download; loadMap runs before addAsset because addAsset writes into
						// timeLog, which loadMap creates.
						if (!etag.equals(etagStorage))
						{
							try
							{
								Bitmap foreGround = BitmapFactory.decodeStream(conn.getInputStream());
								if (PNImageHelper.SaveBitmapImageToExternalStorage(appContext, foreGround, SimplifiedAndroidUtils.image) != null)
								{
									PNImageHelper.saveAssetEtag(appContext, SimplifiedAndroidUtils.image, etag);
									PNImageHelper.loadMap(appContext);
									PNImageHelper.addAsset(appContext, SimplifiedAndroidUtils.image, System.currentTimeMillis());
									PNImageHelper.saveMap(appContext);
								}
								// The decoded image is returned even if saving failed; if decoding
								// gave null, loadFailed stays false and the caller waits out the
								// full poll.
								asset = foreGround;
							} catch (IOException e)
							{
								loadFailed = true;
							}
						} else
						{
							// If the stored image file is missing this yields null without setting
							// loadFailed, so the caller polls until the limit and returns false.
							asset = PNImageHelper.LoadBitmapImageFromStorage(appContext, SimplifiedAndroidUtils.image);
						}
					} else
					{
						// GetLocalAsset sets asset itself; its boolean result is not needed here.
						GetLocalAsset(appContext);
					}
				} catch (Exception e)
				{
					loadFailed = true;
					asset = null;
				}
			}
		};

		thread.start();
		// The counter counts half-second ticks: values 1 to 21 each check then sleep 500 ms, so
		// the wait ends after about 10.5 seconds unless a result or failure arrives first.
		int nbSeconds = 0;
		do
		{
			++nbSeconds;
			if (asset != null || loadFailed)
				break;
			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		} while (nbSeconds <= 20);

		assetUrl = null;
		// The thread is not joined, so an asset set after the last check is missed by this call
		// but still visible through GetAsset.
		return (asset != null);
	}
}
