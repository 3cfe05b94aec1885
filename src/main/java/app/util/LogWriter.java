/*
 * Routes Writer output to the Android debug log: write collects characters in a reused
 * StringBuilder, and each newline, flush or close sends the collected text as one entry under the
 * given tag, then empties the buffer.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

// Buffers written characters and logs each line at debug level.
public class LogWriter extends Writer {
    private StringBuilder buffer = new StringBuilder(128);
    private final String tag;

    public LogWriter(String tag) {
        this.tag = tag;
    }

    private void flushBuffer() {
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] chars, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = chars[offset + i];
            // Newlines themselves are never logged, and two in a row produce no empty entry
            // because flushBuffer skips an empty buffer.
            if (c == '\n') {
                flushBuffer();
            } else {
                this.buffer.append(c);
            }
        }
    }
}
