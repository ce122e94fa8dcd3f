package com.solsatra.android.installer.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
  * This class wraps around an InputStream to allow you to limit the number of
  * bytes that can be read. Once the limit is reached, the read methods return -2.
  */
public final class LimitedInputStream extends FilterInputStream {
    
    public LimitedInputStream(InputStream in) {
        super(in);
    }
    
    public synchronized void resetCount() {
        bytesRead = 0;
    }

    public synchronized void setLimit(long limit) {
        this.limit = limit;
    }
    
    /**
     * Consumes the rest of the current limit so the next read starts at its end. Errors are
     * ignored.
     */
    public synchronized void skipToLimit() {
        try {
            long toskip = limit - bytesRead;
            if (toskip > 0) skip(toskip);
        } catch (Exception e) {
        }
    }
    
    @Override
    public synchronized int read() throws IOException {
        // -2 means the limit is reached, so callers can tell it from -1, the end of the stream.
        if (bytesRead + 1 > limit) {
            return -2;
        }
        
        int b = super.read();
        if (b >= 0) bytesRead++;
        return b;
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        // A request running past the limit is shortened to the bytes left, e.g. limit 100, read
        // 90, length 20 gives 10.
        if (bytesRead + length > limit) {
            length = (int) (limit - bytesRead);
            if (length<=0) return -2;
        }
        
        int bytes = super.read(buffer, offset, length);
        if (bytes > 0) bytesRead += bytes;
        return bytes;
    }
    
    /**
     * Skipped bytes count toward the limit, the same as read bytes.
     */
    @Override
    public synchronized long skip(long nbytes) throws IOException {
        long bytes = super.skip(nbytes);
        if (bytes > 0) bytesRead += bytes;
        return bytes;
    }
    
    /** Total number of bytes read from this stream. */
    private long bytesRead = 0;
    
    /** Maximum number of bytes to use. */
    private long limit = 0;
}
