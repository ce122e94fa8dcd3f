/*
 * Holds one file's metadata from the index: its location as dir and name, plus checksum, size,
 * time, offsets, split offset and its position in the index.
 */
package com.solsatra.android.installer.utils;

public class FileEntry {
	private String dir;
	private String name;
	private String hash;
	private long crc;
	private long size;
	private int time;
	private long offset;
	private long splitOffset;
	private int index;
	private String extra;
	

	public FileEntry() {
		dir = "";
		name = "";
		hash = "";
		crc = 0;
		size = 0;
		time = 0;
		offset = 0;
		index = 0;
		extra = "";
	}

	public long getSize() {
		return size;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getDir() {
		return dir;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public long getCrc() {
		return crc;
	}

	public void setExtraStart(long extraStart) {
	}

	public String getExtra() {
		return extra;
	}

	public void setExtraEnd(long extraEnd) {
	}

	/**
	 * Two entries are equal when dir and name match, whatever their other fields hold, so one path
	 * counts once in collections.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FileEntry))
			return false;
		
		FileEntry e = (FileEntry) obj;
		return name.equals(e.name) && dir.equals(e.dir);
	}

	public String getName() {
		return name;
	}

	public void setSplitOffset(long offset) {
		splitOffset = offset;
	}

	public long getOffset() {
		return offset;
	}

	public long getSplitOffset() {
		return splitOffset;
	}

	/**
	 * Hashes the concatenation of dir and name, which agrees with equals. Splits like "a"+"bc" and
	 * "ab"+"c" collide but are not equal.
	 */
	public int hashCode() {
		return (dir + name).hashCode();
	}

	public int getTime() {
		return time;
	}

	public String getHash() {
		return hash;
	}
}
