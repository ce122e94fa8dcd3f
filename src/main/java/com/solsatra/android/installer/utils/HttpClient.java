/*
 * Fetches one byte range of a remote file over HttpURLConnection and keeps at most one connection
 * and stream open. openStream and close share these fields under the object's lock, and each
 * openStream first closes the previous request. The read timeout starts at 20 s, and each
 * handleTimeout doubles it up to a 120 s cap for the requests that follow.
 */
package com.solsatra.android.installer.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens one byte range of a file on the data server at a time.
 */
public class HttpClient {

	/**
	 * Milliseconds allowed to establish the connection; unlike the read timeout it never grows.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int MAX_READ_TIMEOUT = 120000;

	/**
	 * Goes 20000, 40000, 80000, then stays at 120000 from the third timeout on; it is kept across
	 * requests for the life of this client.
	 */
	private int readTimeout = 20000;
	private HttpURLConnection connection = null;
	private InputStream stream = null;

	/**
	 * Asks for length bytes from offset on (to the end when length is 0) with a Range request.
	 * A range that starts at the file's end gives an empty stream; a server that ignores the range
	 * has the bytes before offset skipped here.
	 */
	public synchronized InputStream openStream(String url, long offset, long length) throws IOException {
		// Releases the previous response first, so one client never holds two open streams.
		close();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(readTimeout);
		if (offset > 0 || length > 0) {
			// Example: offset 100 and length 50 give "bytes=100-149", because the end is
			// inclusive; length 0 gives the open range "bytes=100-".
			connection.setRequestProperty("Range", "bytes=" + offset + "-" + (length > 0 ? String.valueOf(offset + length - 1) : ""));
		}

		int code = connection.getResponseCode();
		// 416 is HTTP Range Not Satisfiable, which a server sends for a range starting at or past
		// the end of the file.
		if (code == 416) {
			stream = new ByteArrayInputStream(new byte[0]);
			return stream;
		}
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("HTTP " + code + " for " + url);
		}
		stream = connection.getInputStream();
		if (code == HttpURLConnection.HTTP_OK) {
			// A 200 reply carries the whole file, so the bytes before offset are dropped here.
			// skip may return fewer bytes than asked, hence the loop; a return of zero or less
			// means the file ended before offset.
			for (long skipped = 0; skipped < offset; ) {
				long n = stream.skip(offset - skipped);
				if (n <= 0) throw new IOException("short file " + url);
				skipped += n;
			}
		}
		return stream;
	}

	/** After a timeout: drops the connection, and gives the next one twice the time to answer. */
	public void handleTimeout() {
		// The new timeout only takes effect at the next openStream, which reads the field.
		readTimeout = Math.min(readTimeout * 2, MAX_READ_TIMEOUT);
		close();
	}

	public synchronized void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
			stream = null;
		}
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
