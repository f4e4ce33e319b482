/*
 * Splits the last segment of a path at its final dot: what comes before is the name, and what
 * comes after is the extension.
 */
package co.midalor.xmlscene.util;

import java.io.File;

/**
 * File name helpers: "img/spin.9.png" has the name "spin.9" and the extension "png".
 */
public final class Files {
    private Files() {
    }

    public static String getNameWithoutExtension(String file) {
        String fileName = new File(file).getName();
        // Only the last dot counts, so "a.tar.gz" gives the name "a.tar"; with no dot, the whole
        // segment is the name.
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
    }

    public static String getFileExtension(String file) {
        String fileName = new File(file).getName();
        int dotIndex = fileName.lastIndexOf('.');
        // With no dot the extension is empty; a trailing dot also gives an empty extension.
        return dotIndex == -1 ? "" : fileName.substring(dotIndex + 1);
    }
}
