package com.solsatra.android.installer.utils;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class CountingZipInputStream extends ZipInputStream {

	public CountingZipInputStream(InputStream paramInputStream) {
		super(paramInputStream);
	}
	
	public long getBytesRead() {
		return this.inf.getBytesRead();
	}

}
