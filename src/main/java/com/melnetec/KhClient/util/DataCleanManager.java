package com.melnetec.KhClient.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Measures and empties the app's cache folder.
 */
public class DataCleanManager {

    /**
     * The size of the file or of all files below the folder, in megabytes with two decimals, e.g.
     * "0.00MB" for an empty folder.
     */
    public static String getCacheSize(File file) {
        return String.format(Locale.US, "%.2fMB", size(file) / 1024.0 / 1024.0);
    }

    /**
     * Deletes everything in the app's internal cache folder; the folder itself stays.
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    private static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
