package com.melnetec.KhClient.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Glide's caches.
 */
public class GlideUtils {

    /**
     * Empties Glide's disk cache. Glide does disk work only off the main thread, so this runs on
     * a thread of its own and returns at once.
     */
    public static void clearCacheDisk(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearDiskCache();
            }
        }).start();
    }
}
