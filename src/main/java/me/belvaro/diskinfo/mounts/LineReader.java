/*
 * Reads a text source line by line into a list; the path form wraps the file in a reader and turns
 * any I/O failure into an empty list instead of an exception.
 */
package me.belvaro.diskinfo.mounts;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineReader {
    public List<String> readLines(Reader reader) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(reader);
        List<String> lines = new ArrayList<String>();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            lines.add(line);
        }
        // Closing the buffered wrapper also closes the reader passed in.
        bufferedReader.close();
        return lines;
    }

    public List<String> readLines(String filePath) {
        try {
            return readLines(new FileReader(filePath));
        } catch (IOException e) {
            return Collections.emptyList();
        }

    }
}
