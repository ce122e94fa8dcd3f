/*
 * Wraps a zip stream so callers can ask how many compressed bytes its inflater has consumed so
 * far.
 */
package com.solsatra.android.installer.utils;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class CountingZipInputStream extends ZipInputStream {

	public CountingZipInputStream(InputStream in) {
		super(in);
	}
	
	public long getBytesRead() {
		return this.inf.getBytesRead();
	}

}
