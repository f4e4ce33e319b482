package co.midalor.sdk.util;

import android.os.Bundle;
import android.os.Parcel;

public final class BundleUtils {

    private BundleUtils() {
    }

    /**
     * @return the bundle's contents as bytes (Parcel form), for storing
     */
    public static byte[] serializeBundle(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
