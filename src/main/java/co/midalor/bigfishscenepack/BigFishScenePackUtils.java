/*
 * Decides whether a Rave SDK failure means the device is offline, through one eagerly built
 * instance that getInstance returns on every call.
 */
package co.midalor.bigfishscenepack;

import android.text.TextUtils;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.util.logger.RaveLog;

/**
 * Rave third party Scene pack utilities class.
 */

public class BigFishScenePackUtils {

    /**
     * Compared case-insensitively with the exception message, so a failure that carries only this
     * text, and not the no-network subclass, still counts as offline.
     */
    public static final String BFG_NO_NETWORK_CONNECTION_ERROR_MESSAGE = "net::ERR_INTERNET_DISCONNECTED";

    private BigFishScenePackUtils() {
    }

    private static final String TAG = BigFishScenePackUtils.class.getSimpleName();
    /**
     * The private constructor makes this the only instance there is.
     */
    private static final BigFishScenePackUtils sSharedInstance = new BigFishScenePackUtils();

    public static BigFishScenePackUtils getInstance() {
        return sSharedInstance;
    }

    /**
     * Returns <code>true</code> if RaveException is instance of RaveNoNetworkException. <br>
     * Or RaveException message is a constant String <code>"net::ERR_INTERNET_DISCONNECTED"</code><br>
     * Returns <code>false</code> otherwise.
     */
    public boolean isNoNetworkRaveException(RaveException raveException) {

        // Stays false for null input and for a null or empty message.
        boolean isNoNetworkRaveException = false;

        // A null exception is logged and reported as false, not thrown.
        if (raveException == null) {
            RaveLog.e(TAG, "Null RaveException received. Returning false for NoNetworkRaveException");
        }
        else if(raveException instanceof RaveNoNetworkException){
            isNoNetworkRaveException = true;
        }
        else if(!TextUtils.isEmpty(raveException.getMessage())){
            isNoNetworkRaveException = raveException.getMessage().equalsIgnoreCase(BFG_NO_NETWORK_CONNECTION_ERROR_MESSAGE);
        }

        return isNoNetworkRaveException;
    }
}
