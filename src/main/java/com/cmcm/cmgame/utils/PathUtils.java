/*
 * A single string helper for joining a directory path with a file name.
 */
package com.cmcm.cmgame.utils;

import java.io.File;

public class PathUtils {

    /**
     * Adds File.separator when the path does not already end with it, so a file name can be
     * appended. Example: "/data/files" gives "/data/files/".
     */
    public static String ensureEndsWithSeparator(String path) {
        // A path that already ends with the separator comes back unchanged.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
