package app.util;

import android.util.Log;

import java.io.Writer;

// Buffers written characters and logs each line at debug level.
public class LogWriter extends Writer {
    private StringBuilder buffer = new StringBuilder(128);
    private final String tag;

    public LogWriter(String str) {
        this.tag = str;
    }

    private void flushBuffer() {
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }
    }

    @Override
    public void close() {
        // Emits any trailing text that had no newline; the writer stays usable after close.
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] cArr, int i, int i2) {
        // Each newline emits the buffered text as one log entry and is itself dropped; an empty
        // line logs nothing.
        for (int i3 = 0; i3 < i2; i3++) {
            char c = cArr[i + i3];
            if (c == '\n') {
                flushBuffer();
            } else {
                this.buffer.append(c);
            }
        }
    }
}
