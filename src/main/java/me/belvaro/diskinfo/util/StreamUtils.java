/*
 * Closes a stream for cleanup code without letting a failed close escape.
 */
package me.belvaro.diskinfo.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
    /**
     * Closes the stream, if any, ignoring a failed close.
     */
    public static void closeQuietly(Closeable closeable) {
        // A null closeable is skipped; only IOException is swallowed, and other exceptions still
        // propagate.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
