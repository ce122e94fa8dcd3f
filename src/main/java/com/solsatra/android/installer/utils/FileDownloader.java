/*
 * Runs on its own thread and fetches each FileEntry in turn from one URL. It writes each one in
 * append mode under the local path, or under the native library path for .so files. Progress is
 * bytesBefore (files already done) plus bytesCurrent (the file in progress), read through
 * getBytesDone. cancel clears worker, which the copy loop checks after every buffer. Pollers watch
 * finished, then read completed or hasFailed to learn the outcome.
 */
package com.solsatra.android.installer.utils;

import com.solsatra.android.installer.GameInstaller;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Vector;

public class FileDownloader extends Thread {	
	
	/**
	 * Set by run and cleared by cancel; null tells the copy loop to stop.
	 */
	private volatile Thread worker	= null;
	private FileOutputStream output = null;
	private HttpClient client		= null;
	private DataInputStream input;
	
	private volatile boolean completed	= false;
	private volatile boolean cancelled	= false;
	private boolean failed			= false;
	private long bytesBefore		= 0;
	private long bytesCurrent		= 0;
	
	private String url				= "";
	private String localPath		= "";
	/**
	 * Set at the end of run on every path, success or failure.
	 */
	public boolean finished			= false;	
	private int fileIndex			= 0;
	
	private byte []buffer			= null;
	
	private Vector <FileEntry> files		= null;
	
	public FileDownloader(String url, String path, Vector <FileEntry> fileList, long size) {
		this.url			= url;
		this.localPath		= path;		
		this.fileIndex		= 0;
		this.files			= fileList;
		this.completed		= false;
		this.cancelled		= false;
	}
		
	/**
	 * Creates missing parent directories plus a .nomedia marker in them. A path ending in "/" only
	 * makes the directory and returns null. On error it records 564 and returns null.
	 */
	private FileOutputStream openOutput(String path) {
		FileOutputStream output = null;
		try {
			File file = new File(path);
			String dirPath = path.endsWith("/") ? path : file.getParent();
			if (dirPath != null) {
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if(!new File(dirPath + "/" + ".nomedia").exists())
					new File(dirPath + "/" + ".nomedia").createNewFile();

			}
			if (!path.endsWith("/"))
				output = new FileOutputStream(file,true);
		} catch (Exception ex) {
			GameInstaller.addErrorNumber(564);
		}
		return output;
	}
	
	/**
	 * Compares canonical paths against basePath plus a separator, so ".." segments are resolved
	 * first. Base "/data/x" rejects "/data/x/../y/a", which resolves to "/data/y/a", and also
	 * rejects "/data/xy".
	 */
	private static boolean isInsideFolder(String base, String path) throws IOException {
		String basePath = new File(base + "/").getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}
	
	public void resetProgress() {
		bytesCurrent = 0;
		bytesBefore  = 0;
	}
	
	/**
	 * An empty url means this.url. If opening fails, the client is closed and the method sleeps 3
	 * s before throwing, so callers retrying in a loop are spaced out.
	 */
	public void connect( String url, long bytesToSkip ) throws Exception {
		try {
			this.client = new HttpClient();
			InputStream dataStream = null;
			
			try {
				if(url == "") {
					dataStream = client.openStream(this.url, bytesToSkip, 0);
				} else {
					dataStream = client.openStream(url, bytesToSkip, 0);
				}
			} catch ( SocketTimeoutException ex ) {		
				client.handleTimeout();
				GameInstaller.addErrorNumber(561);
				
			} catch ( Exception ex ) {
				GameInstaller.addErrorNumber(560);
			}
			
			if(dataStream == null) {
				client.close();
				try {					
					sleep(3000);
				} catch (Exception e) { }
			} 
			if(dataStream == null)
				throw new Exception();

			if( (input = new DataInputStream(dataStream)) == null )
				throw new Exception();
			// One 32 KiB buffer is reused for every read in run.
			buffer = new byte[32768];
			
		} catch ( SocketTimeoutException ex ) {
			GameInstaller.addErrorNumber(561);
			client.handleTimeout();
			failed = true;
		} catch ( Exception ex ) {
			failed = true;
			GameInstaller.addErrorNumber(560);
			throw new Exception();
		}
	}
	
	public long getBytesDone() {
		return (bytesBefore + bytesCurrent);
	}
	
	public boolean hasFailed() {
		return failed;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public void cancel() {
		this.worker 	= null;
		this.completed	= false;
		this.cancelled = true;
	}
	
	public void onFinish() {

	}
	
	public void run() {
		int len = 0;
		FileEntry fileEntry 	= null;
		this.worker 	= Thread.currentThread();
		bytesBefore		= 0;
		bytesCurrent	= 0;
		
		try {

			// A downloader that has already completed, failed or been cancelled does nothing when
			// run again.
			if( completed || failed || cancelled )
				return;
			
			while( (this.worker != null) && (fileIndex < files.size()) ) {
				try {					
					sleep(10);
				} catch (Exception e) { }
				fileEntry 	= files.elementAt( fileIndex );
				String filePath		= Section.localPath(fileEntry);
						 
				String basePath = localPath;
				// Native libraries go to LIBS_PATH instead of localPath.
				if(filePath.endsWith(".so")) {
					basePath = GameInstaller.LIBS_PATH;
				}

					 	
				String fullPath = ( basePath + "/" + filePath ).replace("//", "/");
				// Both the "//"-collapsed path and the raw joined path must resolve inside
				// basePath. Otherwise the exception below marks the whole run failed.
				if (!isInsideFolder(basePath, fullPath) || !isInsideFolder(basePath, basePath + "/" + filePath))
					throw new Exception();

				if(filePath.endsWith(".so")) {
					GameInstaller.addNativeLib(fileEntry.getName());
				}
				File checkFile = new File(fullPath);
				// The previous file's streams and client are done with.
				if (output != null) output.close();
				if (input != null) input.close();
				if (client != null) client.close();
			
				// The existing local length is passed as the skip count. Output opens in append
				// mode, so a partial file continues from where it stopped.
				connect( "", checkFile.exists() ? checkFile.length() : 0 );
				
				output = openOutput(basePath + "/" + filePath);
				// A library file is created and made executable before any data is written to it.
				if ((basePath + "/" + filePath).endsWith(".so")) {
					new File(fullPath).createNewFile();
					GameInstaller.makeLibExecutable(fullPath);
				}

				// Reads until end of stream (-1). Checking worker after each write makes cancel
				// take effect within one buffer.
				while( (len = input.read( buffer, 0 , buffer.length)) > -1 ) {
					output.write(buffer, 0, len);
					bytesCurrent += len;
					if( this.worker == null ) {
						completed	= false;
						cancelled = true;
						break;
					}					
				}
			
				// Folds the finished file into the running total, so getBytesDone never drops
				// between files.
				bytesBefore		+= bytesCurrent;
				bytesCurrent	= 0;
				fileIndex ++;
				
			}
			
			output.close();
			input.close();
			buffer = null;
			// completed is only set when no cancel happened.
			if( this.worker != null ) {
				completed = true;
			}
			if( this.client != null ) {
				this.client.close();
				this.client = null;
			}
			
		} catch( SocketTimeoutException ste ) {
			GameInstaller.addErrorNumber(562);
			this.client.handleTimeout();
			failed = true;
		} catch (Exception e) {
			GameInstaller.addErrorNumber(563);
			failed = true;
			buffer = null;
			if( this.client != null ) {
				this.client.close();
				this.client = null;
			}
		}
		finished = true;
	}

}
