/*
 * Base class that holds an optional source string and a protected buffered reader for subclasses
 * to fill.
 */
package me.belvaro.diskinfo.source;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;

public class BaseReader {
    private String[] columns = null;
    protected BufferedReader reader = null;
    private String source;

    public BaseReader() {}

    public BaseReader(String content) {
        this.source = content;
    }

    /**
     * Closes internal buffered reader instance.
     */
    protected void closeReader() {
        // A null reader is skipped, and a failed close is only logged, never rethrown.
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException ex) {
            Log.e("BaseReader", "closeBufferedReader()\n " + ex.getMessage());
        }
    }
}
