/*
 * Checks a file against expected CRC32 values one 2 MiB chunk at a time. Each matches call resets
 * the checksum, reads the next chunk through the checked stream and compares the result, so calls
 * must follow chunk order. close releases the file.
 */
package com.solsatra.android.installer.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CrcChecker {
	
	private CRC32 crc = null;	
	private CheckedInputStream input = null;
	private String path = null;
	int chunkCount = -1;
	
	public CrcChecker(String path) {
		try {
			this.crc 	= new CRC32();
			input = new CheckedInputStream(new FileInputStream(path),crc);
			this.path = path;
		} catch (FileNotFoundException e) {
		}
	}
	
	
	private long computeChunkCrc() {
		try {
			crc.reset();
			// skip on a CheckedInputStream reads the skipped bytes, so they still feed the
			// checksum.
			input.skip(2048*1024);
			chunkCount ++;
			return input.getChecksum().getValue();				
		} catch (Exception e) {
		}
		// getValue of a CRC32 always lies between 0 and 2^32-1, so an unopened file or a read
		// error makes matches false for any real checksum.
		return -1;
	}
	
	public void close() {
		try {
			if( input != null ) {
				input.close();
				input = null;
			}
			crc = null;
		} catch (Exception e) {
		}
		
	}
	
	public boolean matches( long crcValue) {
		return computeChunkCrc() == crcValue;
	}


	public String getPath() {
		return this.path;
	}

}
