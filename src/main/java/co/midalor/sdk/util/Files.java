package co.midalor.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its files on the device.
 */
public final class Files {
    private Files() {
    }

    /** The app's cache folder, for files only needed for a while (e.g. a photo being uploaded). */
    public static File getApplicationCacheDir(Context context) {
        return context.getCacheDir();
    }
}
