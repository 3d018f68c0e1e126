/*
 * Resolves paths to their canonical form and remembers each answer, falling back to the input path
 * when resolution throws or returns nothing.
 */
package me.belvaro.diskinfo.source;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.belvaro.diskinfo.util.FileUtils;

public class CachedPathResolver implements PathResolver {
    /**
     * Static, so all instances share one cache, and each new instance empties it in its
     * constructor.
     */
    private static Map<String,String> cache;

    public CachedPathResolver() {
        cache = new HashMap<String, String>();
        clearCache();
    }

    @Override
    public String resolve(String path) {
        // Ignore resolving device mapper
        if (path.startsWith("/dev/block/dm-")) {
            // Device-mapper paths are returned unchanged and never enter the cache.
            return path;
        }

        if (cache.containsKey(path)) {
            return cache.get(path);
        }

        String result = null;
        try {
            File file = new File(path);
            result = FileUtils.canonicalPath(file, false);
            if (result == null || result.length() <= 0) {
                result = path;
            }
        } catch (Exception e) {
            Log.e("PathResolvere", "resolveSymlink(path=" + path + ")\n " + e.getMessage());
            result = path;
        }

        // A fallback result is cached too, so the same path is not retried until clearCache.
        if (!cache.containsKey(path)) {
            cache.put(path,result);
        }
        return result;
    }

    public void clearCache() {
        cache.clear();
    }
}
