/*
 * Downloads a contiguous run of archive entries with one ranged request, from the first entry's
 * offset to the last entry's end. It then walks the entries in order, skipping any gap and writing
 * each entry's bytes to its own file. run works on the thread that start creates, and other
 * threads read its outcome through the volatile finished, failed and stopped flags. stopDownload
 * closes the shared HttpClient so that a blocked read ends.
 */
package com.solsatra.android.installer.utils;

import com.solsatra.android.installer.GameInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A run of index entries that lie one after the other in the data archive. It downloads their
 * byte range in one request on its own thread and writes each entry to its file under the
 * directory (a native library under GameInstaller.LIBS_PATH); a failed section can be tried
 * again as a copy, up to MAX_TRIES times in all.
 */
public class Section implements Runnable {

	public static final int MAX_TRIES = 3;

	private final String directory;
	private final String baseName;
	private final Vector<FileEntry> entries;
	private final int chunkSize;
	private final int id;
	private final int tries;

	private volatile boolean finished = false;
	private volatile boolean failed = false;
	private volatile boolean stopped = false;
	private final HttpClient client = new HttpClient();

	/** baseName is the archive's URL on the data server. */
	public Section(boolean patchMode, String directory, String baseName, Vector<FileEntry> entries, int chunkSize, int id) {
		this(directory, baseName, entries, chunkSize, id, 1);
	}

	/** The next try of a failed section. */
	public Section(boolean patchMode, Section previous) {
		this(previous.directory, previous.baseName, previous.entries, previous.chunkSize, previous.id, previous.tries + 1);
	}

	private Section(String directory, String baseName, Vector<FileEntry> entries, int chunkSize, int id, int tries) {
		this.directory = directory;
		this.baseName = baseName;
		this.entries = entries;
		// A chunk size of zero or less falls back to a 32768-byte buffer.
		this.chunkSize = chunkSize > 0 ? chunkSize : 32768;
		this.id = id;
		this.tries = tries;
	}

	/** The entry's file path below the data directory, with the index's Windows separators made '/'. */
	public static String localPath(FileEntry entry) {
		// Strips a leading dot-backslash-backslash or dot-backslash, then turns the remaining
		// backslashes into '/'. Example: the dir .\maps with the name b.dat gives maps/b.dat.
		String dir = entry.getDir().replace(".\\\\", "").replace(".\\", "").replace("\\", "/");
		return dir + "/" + entry.getName();
	}

	/**
	 * The entry's file: a native library (.so) under GameInstaller.LIBS_PATH, as FileDownloader
	 * puts it, anything else under the data directory.
	 */
	public static File localFile(String directory, FileEntry entry) {
		String path = localPath(entry);
		// The .so test is made on the whole relative path, so a library keeps its subdirectories
		// under LIBS_PATH as well.
		return new File(path.endsWith(".so") ? GameInstaller.LIBS_PATH : directory, path);
	}

	public long getSize() {
		long size = 0;
		// The sum of the entry sizes, which leaves out any gaps between entries, so it can be
		// smaller than the requested range.
		for (FileEntry entry : entries) size += entry.getSize();
		return size;
	}

	public Vector<FileEntry> getEntries() {
		return entries;
	}

	public void start() {
		new Thread(this, "section-" + id + "-try-" + tries).start();
	}

	public void stopDownload() {
		stopped = true;
		client.close();
	}

	public boolean hasFailed() {
		return failed;
	}

	public boolean canRetry() {
		// tries counts from 1. With MAX_TRIES at 3, the first and second tries may be followed by
		// another, and the third may not.
		return tries < MAX_TRIES;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		// Entries must be non-empty and ordered by offset, because the request spans from the
		// first one's offset to the last one's end.
		FileEntry first = entries.firstElement();
		FileEntry last = entries.lastElement();
		long position = first.getOffset();
		try {
			// Example: a first entry at 1000 and a last entry at 5000 with size 200 ask for 4200
			// bytes, which is bytes=1000-5199.
			LimitedInputStream in = new LimitedInputStream(
					client.openStream(baseName, position, last.getOffset() + last.getSize() - position));
			byte[] buffer = new byte[chunkSize];
			for (FileEntry entry : entries) {
				// skip a gap between two entries, then read exactly the entry's bytes
				in.resetCount();
				// position is where the stream currently stands, so this limit is the gap before
				// the entry; it is zero when entries touch.
				in.setLimit(entry.getOffset() - position);
				in.skipToLimit();
				in.resetCount();
				in.setLimit(entry.getSize());

				File file = localFile(directory, entry);
				// Creates the parent directories before writing, because FileOutputStream does not
				// create them.
				file.getParentFile().mkdirs();
				write(in, file, buffer);
				// A stream that ends early leaves a short file, and this length check turns that
				// into a failure instead of a silent truncation.
				if (file.length() != entry.getSize()) throw new IOException("short read of " + file);
				if (file.getName().endsWith(".so")) {
					GameInstaller.addNativeLib(entry.getName());
					GameInstaller.makeLibExecutable(file.getPath());
				}
				// Moves to the end of this entry, so the next gap is measured from here.
				position = entry.getOffset() + entry.getSize();
			}
			finished = true;
		} catch (Exception e) {
			// A stop made through stopDownload still marks the section failed but records no error
			// number.
			if (!stopped) GameInstaller.addErrorNumber(565);
			failed = true;
		} finally {
			// Runs on success, on failure and after a stop, so no connection outlives the thread.
			client.close();
		}
	}

	private void write(InputStream in, File file, byte[] buffer) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			int len;
			// Each read returns at most buffer.length bytes, and the loop ends when read returns
			// -1 or 0.
			while ((len = in.read(buffer, 0, buffer.length)) > 0) {
				// Checked for every chunk, so a stop ends the write within one buffer even when
				// the read did not throw; the partial file stays on disk.
				if (stopped) throw new IOException("stopped");
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}
}
