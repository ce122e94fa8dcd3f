package com.solsatra.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsatra.android.GLUtils.SUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * All state is static and shared. timeLog stays null until loadMap runs, so loadMap must run
 * before addAsset, which writes to the map directly.
 */
public class PNImageHelper {
	// If a resource has expired for 7 days => automatically delete
	private static Integer expiryMillis = 604800000;
	// If the resource count reached 15 => automatically delete the oldest resources to make room for a new one
	private static Integer maxResourceCount = 15;
	// TimeLog Map<Time added, resource name> ; It maintaines the added time of the resource to process the removal of resources
	private static Map<Long, String> timeLog; 
	
	/**
	 * Get the external share folder path to store the images
	 * @param appContext
	 * @return absolute path
	 */
	public static String GetExternalPnFolder(Context appContext)
	{
		return SUtils.getSDFolder() + "/pn_images";
	}

	/**
	 * Check that the asset folder resolves to a location inside the pn_images folder
	 * @param appContext
	 * @param assetName
	 * @return true if the asset folder lies inside the pn_images folder
	 */
	private static boolean isInsidePnFolder(Context appContext, String assetName)
	{
		if (assetName == null) {
			return false;
		}
		try {
			File base = new File(GetExternalPnFolder(appContext)).getCanonicalFile();
			File folder = new File(base, assetName).getCanonicalFile();
			// The separator is appended so that a sibling such as "pn_images_x" fails the prefix
			// test. A name that resolves to the base itself (for example ".") is also rejected.
			// Canonical paths resolve ".." and symbolic links first.
			return folder.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Load the image Bitmap from the storage 
	 * @param appContext
	 * @param assetName
	 * @return Bitmap if possible to load
	 */
	public static Bitmap LoadBitmapImageFromStorage(Context appContext, String assetName){
		if (!isInsidePnFolder(appContext, assetName)) {
			return null;
		}
		String assetFolderPath = GetExternalPnFolder(appContext);
	    try {	        
		    String path = assetFolderPath + "/" + assetName + "/image.jpg";
		    File f = new File(path);
		    if (!f.exists()){
		    	return null;
		    }
		    FileInputStream fis = new FileInputStream(f);
		    // decodeStream returns null when the file is not a decodable image.
		    Bitmap image = BitmapFactory.decodeStream(fis);
		    fis.close();
		    return image;
	    } catch (IOException e)
	    {
	       e.printStackTrace();
	    }
	
	    return null;
	}

	/**
	 * Save an image in the asset's own folder
	 * @param appContext
	 * @param bitmap The Bitmap to be saved
	 * @param assetName Asset name, used as the folder name
	 * @return path to the asset folder, or null if saving failed
	 */
	public static String SaveBitmapImageToExternalStorage(Context appContext, Bitmap bitmap, String assetName){
		boolean rs = true;
		if (!isInsidePnFolder(appContext, assetName)) {
			return null;
		}
		
		String assetFolderPath = GetExternalPnFolder(appContext);

		File folder = new File(assetFolderPath);
		if(!folder.exists()){
			// mkdir creates one level only, so the parent of pn_images must already exist.
			folder.mkdir();
		}

		assetFolderPath += "/" + assetName;
		folder = new File(assetFolderPath);
		if(!folder.exists()){
			folder.mkdir();
		}

		String path = assetFolderPath + "/image.jpg";
		File f = new File(path);
		
		FileOutputStream stream = null;
		
		try {
			stream = new FileOutputStream(f);
			// A null bitmap throws here, is caught, and makes the method return null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		} catch (Exception e) {
			e.printStackTrace();
			rs = false;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (rs) {
			return assetFolderPath;
		}
		return null;
	}
	
	/**
	 * Replace any existing entry for the asset in TimeLog Map and record the time it was added
	 * @param appContext
	 * @param assetName ID for the resource
	 * @param addedTime Time is saved in millisecond
	 */
	public static void addAsset(Context appContext, String assetName, Long addedTime){
		// Removing first keeps one entry per asset; names match case-insensitively.
		removeAssetByName(assetName);
		timeLog.put(addedTime, assetName);
	}
	
	/**
	 * Check each resource expried time and delete expired ones from storage
	 * @param appContext
	 */
	public static void checkAndRemoveExpiredResouce(Context appContext){
		if (timeLog == null) {
			return;
		}
		if (timeLog.isEmpty()) {
			return;
		}
		
		Long currentTimeMillis = System.currentTimeMillis();
		// Removal goes through the iterator so the map can change while being traversed.
		for (Iterator<Map.Entry<Long, String>> it = timeLog.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Long, String> entry = it.next();
			// Example: an asset added at time T is purged once the current time passes T +
			// 604800000.
			if(entry.getKey()+expiryMillis < currentTimeMillis){
				removeSavedImageFile(appContext, entry.getValue());
				it.remove();
			}
		}
	}
	
	/**
	 * Limit the total number of stored resource to 15
	 * @param appContext
	 */
	public static void checkAndRemoveIfReachLimitedResourceAmount (Context appContext){
		if (timeLog == null) {
			return;
		}
		if (timeLog.isEmpty()) {
			return;
		}
		
		// Sorting makes keyList run oldest first, so the oldest entries are removed.
		sortMapByKey();
		int logSize = timeLog.size();
		Set<Long> keySet = timeLog.keySet();
		List<Long> keyList = new ArrayList<Long>(keySet);
	    // Makes room for one new asset. With 17 entries, 3 are removed, leaving 14. With fewer
	    // than 15 the count is zero or negative and nothing is removed.
	    Integer toBeRemoved = (logSize-maxResourceCount+1);
	    
		for (int i = 0; i < toBeRemoved; i++) {
			removeSavedImageFile(appContext, timeLog.get(keyList.get(i)));
			// The log entry is dropped even if deleting the folder failed.
			timeLog.remove(keyList.get(i));
			
		}
	}
	
	/**
	 * Get Etag value saved with its corresponding resource 
	 * @param appContext
	 * @param assetName Asset name
	 * @return Etag or "0000000000" if it was not retrievable
	 */
	public static String getEtagAssetFromFile(Context appContext, String assetName) {
		// Returned when no ETag can be read. A server ETag never equal to it forces a fresh
		// download.
		String etag = "0000000000";
		if (!isInsidePnFolder(appContext, assetName)) {
			return etag;
		}
		
		String assetFolderPath = GetExternalPnFolder(appContext);

		assetFolderPath += "/" + assetName;

		String path = assetFolderPath + "/etag.txt";
		File f = new File(path);
		try
		{
		if(!f.exists())
			return etag;
		
	    byte[] buffer = new byte[(int) f.length()];
	    FileInputStream fis = new FileInputStream(f);
	    fis.read(buffer);
	    fis.close();
	    // Decoded with the platform default charset, matching how saveAssetEtag writes it.
	    etag = new String(buffer);
		}
		catch (Exception e)
		{
		}
		return etag;
	}
	
	/**
	 * Read timeLog map contained in Time_log.txt file and save it to a Map
	 * The Map is a Map<Time added, resource name> 
	 * @param appContext
	 */
	public static void loadMap(Context appContext) {
		String filePath = GetExternalPnFolder(appContext)+"/Time_log.txt";
		BufferedReader br;
		// Any in-memory entries not yet saved are discarded here.
		timeLog = null;
		timeLog = new HashMap<Long, String>();
		try {
			File timeLogFile = new File(filePath);
			if (!timeLogFile.exists()) {
				return;
			}
			String line;
		    br= new BufferedReader(new FileReader(filePath));
		    while ((line = br.readLine()) != null) {
		    	// Limit 2 keeps any commas inside the asset name. Lines without a comma are
		    	// skipped.
		    	String[] parts=line.split(",", 2);			
				if (parts.length >= 2)
				{	
					Long addedTime = Long.parseLong(parts[0]);
					String assetName = parts[1];
					timeLog.put(addedTime, assetName);
				}
		    }   
		    br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After loading, timeLog is a TreeMap in ascending time order.
		sortMapByKey();
	}
	
	/*** 
	 * Helper function to remove resource by its name
	 ***/
	public static void removeAssetByName(String assetName) {
		if (timeLog == null) {
			return;
		}
		if (timeLog.isEmpty()) {
			return;
		}
		
		for (Iterator<Map.Entry<Long, String>> it = timeLog.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Long, String> entry = it.next();
			if(assetName.equalsIgnoreCase(entry.getValue())){
				it.remove();
			}
		}
	}
	
	/** 
	 * Delete the folder and all resources inside
	 * @param appContext
	 * @param assetName
	 * @return true if the folder deletion is successful or false otherwise
	 */
	public static boolean removeSavedImageFile(Context appContext, String assetName) {
		if (!isInsidePnFolder(appContext, assetName)) {
			return false;
		}
		String assetFolderPath = GetExternalPnFolder(appContext);
	
		File folder = new File(assetFolderPath + "/" + assetName);
		
		if(folder.exists()) {
			// Only direct children are deleted, so a nested folder makes the final delete fail.
			File[] files = folder.listFiles();
			if(files == null) {
				return true;
			}
			else {
				for (int i=0; i<files.length; i++) {
					files[i].delete();
				}
			}
		}
		// Returns false if the folder did not exist.
		return folder.delete();
	}
	
	/**
	 * Same as save Bitmap, this function is to store Etag value in a specific folder
	 * @param appContext
	 * @param assetName
	 * @param etag
	 */
	public static void saveAssetEtag(Context appContext, String assetName, String etag)
	{
		if (!isInsidePnFolder(appContext, assetName)) {
			return;
		}
		String assetFolderPath = GetExternalPnFolder(appContext);
		
		assetFolderPath += "/" + assetName;
		
		String path = assetFolderPath + "/etag.txt";
		try
		{
		File f = new File(path);
		if(!f.exists())
		{
			File parentDir = new File(f.getParent());
			// Creates the asset folder too when the image was never saved.
			parentDir.mkdirs();
			f.createNewFile();
		}
		}
		catch (Exception e)
		{
		}
		try
		{
		// Overwrites any previous ETag. Write errors are silently ignored.
		FileOutputStream fOut = new FileOutputStream(path);
		OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
		myOutWriter.write(etag);
		myOutWriter.flush();
		myOutWriter.close();
		fOut.close();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Write the current timeLog map to Time_log.txt file to save back to storage
	 * If the file does not exist, create a new one; But if the original exists, overwrites it
	 * If timeLog is null, do nothing
	 * If timeLog is not null but empty, remove the physical file from storage
	 * @param appContext
	 */
	public static void saveMap(Context appContext) {
		if (timeLog == null) {
			return;
		}
		String filePath = GetExternalPnFolder(appContext)+"/Time_log.txt";
		try {
			File saveFile = new File(filePath);
			// The file is created and then deleted when the map is empty, so an empty log leaves
			// no file behind.
			if (!saveFile.exists()) {
				new File(saveFile.getParent()).mkdirs(); //Directory does not exist
				saveFile.createNewFile();
			}
			if (timeLog.isEmpty()){
				saveFile.delete();
				return;
			}
			// Lines are written oldest first in the form "time,name", the format loadMap parses.
			sortMapByKey();
			FileWriter file = new FileWriter(saveFile);
			BufferedWriter out = new BufferedWriter(file);
			for (Long entry : timeLog.keySet()) {
				out.write(entry.toString()+","+timeLog.get(entry)+"\n");
			}
			out.close();
		} catch (Exception e) {
			
		}	
	}
	/***  Sort the Map based on Keys (long as Time)
	 *    Sort from Smallest Time to biggest time => 0 to *
	 */
	public static void sortMapByKey() {
		// Replaces the reference with a sorted copy, so any map obtained earlier from getmTimeLog
		// no longer tracks changes.
		timeLog = new TreeMap<Long, String>(timeLog);
	}
	/***
	 * Get timeLog Map
	 */
	public static Map<Long, String> getmTimeLog() {
		// Returns the live map, not a copy.
		return timeLog;
	}
}
