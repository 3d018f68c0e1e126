/*
 * Maps a file path to its resolved form for callers.
 */
package me.belvaro.diskinfo.source;

public interface PathResolver {
    public String resolve(String filePath);
}
