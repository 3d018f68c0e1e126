package me.belvaro.diskinfo.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

/**
 * Contains utils for file operations.
 */
public class FileUtils {

    /**
     * Returns canonical name or path of given file, if it differs from its
     * absolute form (e.g. a link), or empty string otherwise.
     */
    public static String canonicalPath(File file, boolean namesOnly) throws IOException {

        // A null file fails with an explicit message rather than an anonymous
        // NullPointerException.
        if (file == null) {
            throw new NullPointerException(
                    "File must not be null");
        }

        // The parent is made canonical first, so only a link at the last path component makes the
        // result non-empty. A file inside a linked directory that is not a link itself yields "".
        if (file.getParent() != null) {
            File parent = file.getParentFile();
            parent = parent.getCanonicalFile();
            file = new File(parent, file.getName());
        }

        // A relative file with no parent is resolved against the working directory.
        File absFile = file.getAbsoluteFile();
        if (file.getCanonicalFile().equals(absFile)) {
            return "";
        }

        // Either only the link target's name, or its full canonical path.
        if (namesOnly) {
            return file.getCanonicalFile().getName();
        } else {
            return file.getCanonicalFile().getPath();
        }
    }

    /** Ensures that parent directory of given file exists.
     *
     * <p>
     *     Attempts to create the directory if it's not exists.
     * </p>
     *
     * @param file file for which will be checked parent dir.
     */
    public static final void ensureParentDir(File file) {

        // A null file or a file without a parent is a no-op.
        if (file == null) {
            return;
        }

        File parent = file.getParentFile();
        if (parent == null) {
            return;
        }

        if (!parent.exists()) {
            // Creates missing ancestors too. The result of mkdirs is not reported.
            parent.mkdirs();
        }
    }

    /** Writes given string to new file.
     *
     * <p>
     *     File will be overwritten if it's exists.
     * </p>
     *
     * @param data String data to be stored in file.
     * @param f File to be written.
     * @return true if writing process was done successfully,
     * false in other case.
     */
    public static final boolean writeString(String data, File f) {

        // A null file returns false without touching the disk.
        if (f == null) {
            return false;
        }

        BufferedReader br = null;
        BufferedWriter bw = null;
        boolean success = false;

        try {
            // Null data throws here, before FileWriter opens the file, so an existing file stays
            // untouched.
            br = new BufferedReader(new StringReader(data));
            // FileWriter truncates an existing file.
            bw = new BufferedWriter(new FileWriter(f));

            // Copies in 1024-char chunks. bytesRead counts chars.
            char[] buff = new char[1024];
            int bytesRead = 0;
            while ((bytesRead = br.read(buff, 0, buff.length)) != -1) {
                bw.write(buff, 0, bytesRead);
            }
            bw.flush();

            // Reached only if every chunk was written. Any exception leaves this false.
            success = true;

        } catch (Exception e) {

        } finally {
            // Both are closed on every path, reader first.
            StreamUtils.closeQuietly(br);
            StreamUtils.closeQuietly(bw);
        }

        return success;
    }
}
