/*
 * Thin helpers over java.io.File; none reports failure, so a caller that needs to know must check
 * the file system afterwards.
 */
package com.cmcm.cmgame.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryUtil {

    /**
     * The entries of a directory, or null when it does not exist or cannot be listed.
     */
    public static List<File> listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        // Copied into an ArrayList so callers may add, remove or sort; the list from Arrays.asList
        // alone is fixed-size.
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a directory that still has entries; for a
        // plain file listFiles is null and the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Empties the directory but leaves it in place (it is created when missing), so it can be
     * unzipped into at once.
     */
    public static void clearDirectory(String dir) {
        File directory = new File(dir);
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // mkdirs after clearing also covers a directory that did not exist: listFiles gave null
        // and nothing was deleted.
        directory.mkdirs();
    }

    public static void createDirectory(String dir) {
        new File(dir).mkdirs();
    }

    public static void createParentDirectory(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
