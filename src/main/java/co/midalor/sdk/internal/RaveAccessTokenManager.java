/*
 * Keeps an access token for the current user in private shared preferences and hands it to callers
 * through AccessTokenListener. fetchAccessToken reads the cached token and expiry, then reuses the
 * token, asks the server to validate it first, or requests a fresh one through
 * fetchNewAccessToken. Validation and fetching are requests queued on the server gateway, and
 * their response handlers finish the work. Listener calls go through callSafely, so an exception
 * thrown inside a listener is logged instead of escaping into the response handler.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveAccessTokenManager extends RaveCoreSupport {
	private static final String TAG = "RaveAccessTokenManager";
	
	/**
	 * Lifetime stamped on a freshly fetched token; with the one-day margin in fetchAccessToken, a
	 * token fetched at day 0 expires at day 7 and is reused only until day 6.
	 */
	private static final long ACCESS_TOKEN_VALIDITY_PERIOD = DateUtils.WEEK_IN_MILLIS;
	private static final long DAY_MS = DateUtils.DAY_IN_MILLIS;

	/**
	 * The token and its expiry share one preferences file named after TAG, which clearCache
	 * empties as a whole.
	 */
	private static final String SHARED_PREFS_KEY = TAG;
	private static final String SHARED_PREFS_KEY_ACCESS_TOKEN = TAG + ".AccessToken";
	private static final String SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE = TAG + ".AccessTokenExpire";
	public interface RaveAccessTokenValidationListener {
		public void onComplete(boolean isValid, Date expireDate, RaveException exception);
	}
	public RaveAccessTokenManager(Context context) {
		super(context);
		
	}
	
	/**
	 * Removes both the token and its expiry, so the next fetchAccessToken finds no token and goes
	 * straight to the server.
	 */
	public static void clearCache(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
	
	public static void fetchAccessToken(final Context context, final AccessTokenListener listener) {
		final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
		// A missing expiry reads as 0, which is always less than a day ahead of the current time
		// and so counts as stale.
		long expire = preferences.getLong(SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE, 0);
		final String token = preferences.getString(SHARED_PREFS_KEY_ACCESS_TOKEN, null);
		final long now = System.currentTimeMillis();
		// a cached token is only reused while it stays valid for at least another day
		if (token == null || (expire - now) < DAY_MS) {
			RaveLog.d(TAG, "Getting new token");
			fetchNewAccessToken(context, listener);
		} else {
			// When offline, a token still inside its margin is returned without a validation
			// round-trip.
			if (MidaLor.isOfflineMode()) {
				RaveLog.d(TAG, "Returning existing token");
				callSafely(TAG, listener, token, null);
				return;
			}
			
			validateAccessToken(token, new RaveAccessTokenValidationListener() {
				
				@Override
				public void onComplete(boolean isValid, Date expireDate, RaveException exception) {
					if (isValid) {
						// The server's expiry date, when it gives one, replaces the locally computed
						// one for the next freshness check.
						if (expireDate != null) {
							preferences.edit().putLong(SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE, expireDate.getTime()).commit();
						}
						callSafely(TAG, listener, token, null);
					} else {
						// A failed validation request also arrives here with isValid false, so
						// network or parse errors lead to a new fetch instead of being reported to
						// the listener.
						fetchNewAccessToken(context, listener);
					}
				}
			});

		}
		
	}
	
	private static void fetchNewAccessToken(final Context context, final AccessTokenListener listener) {
		RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest("/me/token", null, new RaveServerGateway.RaveServerJSONResponseHandler() {
			
			@Override
			public void onResponse(JSONObject response, RaveException exception) {
				if (exception != null) {
					callSafely(TAG, listener, null, exception);
					return;
				}
				try {
					String token = response.getString("token");
					// The expiry is computed locally from the response time, not taken from the
					// server, and commit writes it before the listener sees the token.
					context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE).edit()
							.putLong(SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE, System.currentTimeMillis() + ACCESS_TOKEN_VALIDITY_PERIOD)
							.putString(SHARED_PREFS_KEY_ACCESS_TOKEN, token)
							.commit();

					callSafely(TAG, listener, token, exception);
				} catch (JSONException e) {
					callSafely(TAG, listener, null, new RaveException(e));
				}
			}
		});
		
		getServerGateway().queueRequest(request);
	}
	
	private static void validateAccessToken(String token, final RaveAccessTokenValidationListener listener) {
		// The cached token travels in the request path, and the server's answer supplies both the
		// validity flag and an expiry date.
		RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(String.format("/me/token/%s", token), null , new RaveServerGateway.RaveServerJSONResponseHandler() {
			
			@Override
			public void onResponse(JSONObject response, RaveException exception) {
				if (exception != null) {
					callSafely(TAG, listener, false, null, exception);
					return;
				}
				
				try {
					boolean isValid = response.getBoolean("is_valid");
					// A response lacking either field throws JSONException and is handled as an
					// invalid token.
					Date expires = fromServerDate(response.getString("expires"));
					
					callSafely(TAG, listener, isValid, expires, exception);
					
				} catch (JSONException e) {
					callSafely(TAG, listener, false, null, new RaveException(e));
				}
			}
		});
		getServerGateway().queueRequest(request);
	}
	
	private static void callSafely(String tag, AccessTokenListener listener, String token, RaveException exception) {
		if (listener != null) {
			try {
				listener.onComplete(token, exception);
			} catch (Throwable e) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), e);
			}
		}
	}
	private static void callSafely(String tag, RaveAccessTokenValidationListener listener, boolean isValid, Date expires, RaveException exception) {
		if (listener != null) {
			try {
				listener.onComplete(isValid, expires, exception);
			} catch (Throwable e) {
				RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), e);
			}
		}
	}
	

}
