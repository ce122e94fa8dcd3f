/*
 * Parses a binary index, read with DataInputStream, into FileEntry objects and tracks the largest
 * CRC and time seen. The file is a sequence of blocks. Each block holds a directory name,
 * optionally preceded by a version header, then an entry count. Which fields each entry holds
 * depends on that version. readIndex adds to the same vector on every call.
 */
package com.solsatra.android.installer.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class FileIndexReader {
	long maxCrc;
	long maxTime;
	Vector<FileEntry> entries = null;

	public FileIndexReader(Context context) {
		maxCrc = 0;
		maxTime = 0;
		entries = new Vector<FileEntry>();

		context.getResources();
	}

	private void parseEntries(DataInputStream dis) throws IOException {
		int index = 0;
		long offset = 0, splitOffset = 0, extraStart = 0, extraEnd = 0;
		FileEntry entry = null;
		do {
			String dir = dis.readUTF();
			// Stays -1 without a header, which selects the oldest layout: an int offset and no
			// extra or split fields.
			int fileVersion = -1;
			// A block may start with a "version: N" header followed by its size
			if (dir.startsWith("version: ")) {
				String strVersion = dir.substring(9);
				fileVersion = Integer.parseInt(strVersion);
				// The int after the header is read and ignored.
				dis.readInt();
				dir = dis.readUTF();
			}
			int entriesCount = dis.readInt();

			for (int i = 0; i < entriesCount; i++) {
				entry = new FileEntry();

				if (fileVersion >= 102) {
					offset = dis.readLong();
				} else {
					offset = dis.readInt();
				}
				// The mask reads the CRC as unsigned, so an int of -1 becomes 4294967295.
				long crc = dis.readInt() & 0xFFFFFFFFL;
				if (fileVersion >= 103) {
					extraStart = dis.readLong();
					extraEnd = dis.readLong();
				}
				long size = dis.readLong();
				String name = dis.readUTF();
				if (fileVersion >= 101) {
					// The first split part carries its own split offset, and later parts reuse the
					// last one read. Files that are not split store their CRC there instead.
					if(name.endsWith(".split_0001")) {
						splitOffset = dis.readLong();
						entry.setSplitOffset(splitOffset);
					} else if(!name.contains(".split_")) {
						entry.setSplitOffset(crc);
					} else {
						entry.setSplitOffset(splitOffset);
					}
				}
				int time = dis.readInt();
				String hash = dis.readUTF();
				entry.setDir(dir);
				entry.setName(name);
				entry.setHash(hash);
				entry.setCrc(crc);
				entry.setSize(size);
				entry.setTime(time);
				entry.setOffset(offset);
				entry.setExtraStart(extraStart);
				entry.setExtraEnd(extraEnd);
				entry.setIndex(index++);

				entries.add(entry);
				if (time > maxTime)
					maxTime = time;
				if (crc > maxCrc)
					maxCrc = crc;
			}
		} while (dis.available() > 0);
	}

	public long getMaxCrc() {
		return maxCrc;
	}

	public Vector<FileEntry> readIndex(String path) throws IOException {
		DataInputStream dis = new DataInputStream(new FileInputStream(path));

		try {
			// An empty index file leaves entries unchanged.
			if (dis.available() > 0) {
				parseEntries(dis);
			}
		} finally {
			dis.close();
		}

		return entries;
	}

}
