/*
 * Decides whether the game runs on an emulator through a lazily created singleton built from the
 * current activity. isEmulator first runs the processor and build-property checks. Only if both
 * fail does it run the advanced checks: a keyword search in two system files, a keyword search in
 * file names of four directories, and the Wi-Fi SSID. A positive result is cached in detected and
 * returned on later calls without rechecking, while a negative result reruns every check.
 * detectionReason is shared static text holding the last reason written, and log output is gated
 * by the static debug settings.
 */
package com.solsatra.android.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.solsatra.android.GLUtils.SUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class EmulatorDetector {

    private final Context context;

    private final String[] CPU_VENDORS = {"intel", "amd"};
    /**
     * Matched as substrings of the lower-cased Build.HARDWARE, so short entries such as hi or mt
     * match any value containing those letters.
     */
    private final String[] HARDWARE_NAMES = {"qcom", "exynos", "samsungex", "universal", "hi", "kirin", "mt"};
    private final String[] EMULATOR_DIRS = {"/", "/system/user/idc/", "/system/usr/idc/", "/system/lib/hw/"};
    /**
     * All lower case because both the file-name and file-content checks lower-case the text before
     * the substring test.
     */
    private final String[] EMULATOR_KEYWORDS = {"android_x86", "bluestacks", ".nox", ".memu", "vbox86", "vm_x86"};
    private final String[] EMULATOR_FILES = {"/selinux_version", "/default.prop"};

    /**
     * Created on the first call; later calls reuse the context of the activity that was current at
     * that time.
     */
    private static EmulatorDetector instance = null;
    private boolean detected = false;
    private static boolean debugEnabled = false;
    private static int logLevel = 0;
    /**
     * Stays empty when nothing is detected, and the SSID check never updates it.
     */
    public static String detectionReason = "";

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static boolean IsGameRunOnEmulator() {
        Activity activity = SUtils.getActivity();
        if (activity == null) {
            // Thrown when SUtils has no activity yet, before any instance is created.
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (instance == null) {
            instance = new EmulatorDetector(activity);
        }
        return instance.isEmulator();
    }

    /**
     * Implemented in native code bound to this class; checkProcessor relies on it to report
     * whether the file text contains the given string.
     */
    public static native boolean NativeReadFileContent(String data, String fileName);
    
      
    private void log(String message, int level)
    {
    	// Prints only when debug is on and the configured level is at least the message level:
    	// with setDebug(true, 1), levels 0 and 1 print and level 2 is skipped.
    	if (isDebugEnabled() && logLevel >= level)
    		Log.d(EmulatorDetector.class.getName(), message);
    }

    /**
	 * Check whether the network ssid contain keyword or not. Value is false by default. 
	 */
    private boolean isWifiSsidEmulator(String keyword)
    {
        boolean isFound = false;
        try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			String ssid = wi.getSSID();
			log("ALL_LOG ssid --> " + ssid, 2);
			
			// Any failure, including a missing Wi-Fi service or a null SSID, lands in the catch
			// and counts as not found.
			if (ssid.toLowerCase().contains(keyword)) 
				isFound = true;  
		} catch (Exception e) {
			
		}

    	return isFound;
    }
    
    /*
     * Check whether the file was found in the specified folder.
     * Return:	
     *			isFound - present a status is file was found. Value is false by default.  
     */
    private boolean hasFileInDirectory(String realPath, String fileName){
         boolean isFound = false;

         try {
      	  File fArr[] = new File(realPath).listFiles();
      	  String list = "";
              for (File file : fArr) {
                  String thisFileName = file.getName();
                  list += thisFileName + " ";
                  // The keyword is matched as a substring of the lower-cased name, so a file named
                  // Vbox86p matches vbox86. A directory that cannot be listed gives null from
                  // listFiles, throws in the loop and returns false.
                  if (thisFileName.toLowerCase().contains(fileName)) {
                      isFound = true;
                      break;
                  }
              }

              log("ALL_LOG " + fileName + " isFound:" + isFound + " Data -->" + realPath + " listFile:" + list, 2);
          }
          catch (Exception ex){
          }

          return isFound;
    }

    /**
	 * Check whether the system file content contain keywords or not. Value is false by default. 
	 */
    private boolean fileContainsKeyword(String realPath,String keyword){
    	boolean isFound = false;
  	  
    	  try {
    		  FileReader reader = new FileReader(realPath);  
    		  BufferedReader br=new BufferedReader(reader);
    		  String text = "";
    		  String line;
    		  // Reads until the first matching line, collecting earlier lines only for the debug
    		  // log; a missing or unreadable file gives false.
    		  do{
    			  line = br.readLine();
    			  if(line!=null){  
    				  text += line + "; "; 
    				  if(line.toLowerCase().contains(keyword)){  
    					  isFound = true; 
    					  break;
					  }  
    			  }  
    		  }while(line!=null); 
    		  log("ALL_LOG " + keyword + " isFound:" + isFound + " Data -->" + realPath + " Content:" + text, 2);	
    		  
    		  br.close();
    		  reader.close();
          }
          catch (Exception ex){
          }

          return isFound;
    }

	private boolean checkEmulatorBuildFiles() {
		// Keyword-major order reopens each of the 2 files for every one of the 6 keywords, up to
		// 12 reads before returning false.
		for (String keyword : EMULATOR_KEYWORDS) {
			for (String file : EMULATOR_FILES) {
				if (fileContainsKeyword(file, keyword)) {
					detectionReason = "Fingerprint is emulator";
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkBuildProp() {
		log("ADVANCED_LOG BuildProp :" + getBuildPropString(), 1);
		// Any single substring hit is enough; for example, a MODEL of Android SDK built for x86
		// lower-cases to contain sdk.
		return Build.FINGERPRINT.toLowerCase().contains("generic") ||
				Build.FINGERPRINT.toLowerCase().contains("unknown") ||
				Build.MODEL.toLowerCase().contains("sdk") ||
				Build.MODEL.toLowerCase().contains("emulator") ||
				Build.BRAND.toLowerCase().contains("generic") ||
				Build.DEVICE.toLowerCase().contains("generic");
	}
   
	private boolean checkEmulatorFilesystem() {
		for (String keyword : EMULATOR_KEYWORDS) {
			for (String dir : EMULATOR_DIRS) {
				// Up to 6 keywords times 4 directories, 24 listings, stopping at the first hit.
				if (hasFileInDirectory(dir, keyword)) {
					detectionReason = "Have some file which being used in emulator";
					return true;
				}
			}
		}
		return false;
	}

    private boolean checkProcessor() {
    	boolean isContainAndroidProc = false;
    	boolean isContainsEmuProc = false;
    	
    	for (String vendor: CPU_VENDORS) {
    		if (NativeReadFileContent("/proc/cpuinfo", vendor)) {
    			isContainsEmuProc = true;
    			break;
    		}
    	}
    	log("ADVANCED_LOG isContainsEmuProc:" + isContainsEmuProc, 1);

    	for (String hardwareName: HARDWARE_NAMES)
    	{
    		if (Build.HARDWARE.toLowerCase().contains(hardwareName))
    		{
    			isContainAndroidProc = true;
    			break;
    		}
    	}
    	
    	log("ADVANCED_LOG isContainAndroidProc:" + isContainAndroidProc, 1);

    	// Both conditions are required. For example, intel in cpuinfo with hardware qcom gives
    	// true, while intel alone gives false.
    	return isContainsEmuProc && isContainAndroidProc;
    }

    private boolean isEmulator() {
        // Once detected is true, this block and the advanced check are skipped, so the cached
        // result returns at once.
        if (!detected) {
          if (checkProcessor()) {
              detected = true;
              log("BASIC_LOG Check Proc " + detected, 0);
              detectionReason = "You are using emulator processor";
          }
          // Runs even after a processor hit, so when both match, the build-property reason
          // overwrites the processor one.
          if (checkBuildProp()) {
              detected = true;
              log("BASIC_LOG Check Build Prop " + detected, 0);
              detectionReason = "You are using emulator Build Prop";
        }
      }
      // Advanced checks run only when both quick checks failed; isAdvancedEmulator also sets
      // detected itself.
      if (!detected && isAdvancedEmulator()) {
          detected = true;
          log("BASIC_LOG Check Advanced " + detected, 0);
      }

      log("BASIC_LOG isEmulator:" + detected + (detected ? " Message:" +  detectionReason : ""), 0);
      return detected;
    }

	private boolean isAdvancedEmulator()
	{
		String message = "";

		if (checkEmulatorBuildFiles()) {
		    detected = true;
			message = "ADVANCED_LOG You device is using Emulator buildprint";
		}
		else if (checkEmulatorFilesystem())
		{
		    detected = true;
			message = "ADVANCED_LOG You device is using Emulator Filesystem";
		}
		else if (isWifiSsidEmulator("bluestacks"))
		{
		    detected = true;
			message = "ADVANCED_LOG You device is using Emulator wifiSSID";
		}

		if (detected)
		{
			log(message, 1);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Static, so it applies to every instance and may be called before or after the singleton
	 * exists.
	 */
	static public void setDebug(boolean enabled, int level)
	{
		debugEnabled = enabled;
		logLevel = level;
	}
	
	public boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	private String getBuildPropString()
	{
		String result = " HARDWARE=" + Build.HARDWARE + " FINGERPRINT=" + Build.FINGERPRINT +
				" MODEL=" + Build.MODEL + " BRAND=" + Build.BRAND + " DEVICE=" + Build.DEVICE;
		return result;
	}
}
