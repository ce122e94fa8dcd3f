/*
 * Computes a file's MD5 digest in 1024-byte reads, turns it into lowercase hex, and compares that
 * text with an expected checksum string.
 */
package com.solsatra.android.installer.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5
{ 

    public static byte[] createChecksum(String filename) {
     try
     {
	       InputStream fis =  new FileInputStream(filename);
	
	       byte[] buffer = new byte[1024];
	       MessageDigest complete = MessageDigest.getInstance("MD5");
	       int numRead;	
	       do {
	        numRead = fis.read(buffer);
	            	
	        if (numRead > 0) {
	        	complete.update(buffer, 0, numRead);
	        }
	       } while (numRead != -1);
	       fis.close();
	       return complete.digest();
	    } catch(Exception e) {}
	    // Any exception, such as a missing file, ends here with null.
	    return null;
    }

    public static String getMD5Checksum(String filename) {
        byte[] b = createChecksum(filename);
        String result = "";
        if (b == null) return result; // no file to read: no checksum matches
        
        for (int i=0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two with any leading
            // zero, e.g. 0x0a becomes "10a", then "0a".
            result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }
    
    public static boolean isValidChecksum(String filename, String md5sum)
    {
    	return getMD5Checksum(filename).equals(md5sum);
    	
    }
    
}
