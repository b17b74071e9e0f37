package com.valranix.alliance.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it, so that unpacking an archive can report its progress.
 */
public class CountedInputStream extends FilterInputStream {
    private long bytesRead = 0;

    public CountedInputStream(InputStream in) {
        super(in);
    }

    /**
     * @return the number of bytes read or skipped so far
     */
    public long getBytesRead() {
        return bytesRead;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0)
            bytesRead++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0)
            bytesRead += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        bytesRead += skipped;
        return skipped;
    }
}
