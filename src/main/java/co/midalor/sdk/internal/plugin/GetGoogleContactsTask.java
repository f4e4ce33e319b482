/*
 * Loads the signed-in user's Google contacts in two steps and reports them to a listener.
 * doInBackground obtains an OAuth token for the read-only contacts scope off the main thread.
 * onPostExecute then sends a Volley GET with that token to the People API connections endpoint and
 * turns the JSON reply into contacts. Every outcome reaches the listener through callSafely,
 * whether it is a token failure, a request error or a parsed list, carrying either a list or an
 * exception.
 */
package co.midalor.sdk.internal.plugin;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.util.logger.RaveLog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGoogleContactsTask extends AsyncTask<Void, Void, String> {
    public static final String TAG = GetGoogleContactsTask.class.getSimpleName();
    /** People API endpoint listing the signed-in user's connections. */
    public static final String PEOPLE_CONNECTIONS_API = "https://people.googleapis.com/v1/people/me/connections";
    /** The setting that points the connections endpoint elsewhere, e.g. at a server on this machine. */
    public static final String PEOPLE_CONNECTIONS_API_SETTING = "RaveSettings.Google.PeopleConnectionsURL";

    /** This is the API scope for read-only access to contacts. */
    public static final String CONTACTS_READONLY_SCOPE = "https://www.googleapis.com/auth/contacts.readonly";
    /**
     * Set by doInBackground on failure and checked first in onPostExecute, which then skips the
     * request.
     */
    private RaveException mException;

    private Context mContext;
    private Account mAccount;
    private RaveContactsManager.RaveContactsListener mListener;

    public GetGoogleContactsTask(Context context, Account account, RaveContactsManager.RaveContactsListener listener) {
        mContext = context;
        mAccount = account;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Blocking token fetch whose result is a ready Authorization value: "Bearer " followed
            // by the token. On either exception, null is returned and mException holds the cause.
            return "Bearer " + GoogleAuthUtil.getToken(mContext, mAccount, "oauth2:" + CONTACTS_READONLY_SCOPE);
        } catch (GoogleAuthException e) {
            mException = new RaveException("Error authenticating with google", e);
        } catch (IOException e) {
            mException = new RaveException("Error fetching google token", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String authorization) {
        if (mException != null) {
            callSafely(TAG, mListener, null, mException);
            return;
        }

        // A new queue for each task, stopped in both callbacks once the single request finishes.
        final RequestQueue queue = Volley.newRequestQueue(mContext.getApplicationContext());
        // personFields limits the reply to the names, photos and metadata that parseConnection
        // reads.
        JsonObjectRequest contactsRequest = new JsonObjectRequest(Request.Method.GET, peopleConnectionsApi()+"?personFields=names,photos,metadata", (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                callSafely(TAG, mListener, parseContacts(response), null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                callSafely(TAG, mListener, null, new RaveException("Error fetching google contacts", error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization", authorization);
                return headers;
            }
        };
        queue.add(contactsRequest);
    }

    /**
     * The setting, when present, replaces the default endpoint; when it is null the People API URL
     * is used.
     */
    private static String peopleConnectionsApi() {
        String url = RaveSettings.get(PEOPLE_CONNECTIONS_API_SETTING);
        return url != null ? url : PEOPLE_CONNECTIONS_API;
    }

    /**
     * A reply with no connections array yields an empty list, never null, and each entry maps to
     * one contact.
     */
    protected ArrayList<RaveContact> parseContacts(JSONObject object) {
        ArrayList<RaveContact> contacts = new ArrayList<RaveContact>();
        JSONArray connections = object.optJSONArray("connections");
        if (connections != null) {
            for (int i = 0; i < connections.length(); i++) {
                JSONObject connection = connections.optJSONObject(i);
                contacts.add(parseConnection(connection));
            }
        }
        return contacts;
    }

    protected RaveContact parseConnection(JSONObject connection) {
        String userId = null;
        String name = null;
        String profileImageUrl = null;

        JSONObject metadata = connection.optJSONObject("metadata");
        JSONArray names = connection.optJSONArray("names");
        JSONArray photos = connection.optJSONArray("photos");

        // When several sources are of type PROFILE, the last one's id wins; when there are none,
        // userId stays null.
        if (metadata != null) {
            JSONArray sources = metadata.optJSONArray("sources");
            if (sources != null) {
                for (int i = 0; i < sources.length(); i++) {
                    JSONObject source = sources.optJSONObject(i);
                    if ("PROFILE".equals(source.optString("type"))) {
                        userId = source.optString("id", null);
                    }
                }
            }
        }
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                JSONObject nameItem = names.optJSONObject(i);

                JSONObject nameMetadata = nameItem.optJSONObject("metadata");
                // Only entries whose metadata marks them primary count, and a later primary entry
                // overrides an earlier one. optString with a null fallback leaves the value null
                // when the field is absent.
                if (nameMetadata != null && nameMetadata.optBoolean("primary")) {
                    name = nameItem.optString("displayName", null);
                }
            }
        }
        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                JSONObject photoItem = photos.optJSONObject(i);

                JSONObject photoMetadata = photoItem.optJSONObject("metadata");
                if (photoMetadata != null && photoMetadata.optBoolean("primary")) {
                    profileImageUrl = photoItem.optString("url", null);
                }
            }
        }

        // Any of the three fields may be null here.
        return RaveContactImpl.external("Google", userId, name, profileImageUrl);
    }

    /**
     * A null listener is ignored, and anything the listener throws is logged instead of
     * propagating to the caller.
     */
    protected void callSafely(String tag, RaveContactsManager.RaveContactsListener listener, List<RaveContact> contacts, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(contacts, exception);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener "+listener.getClass().getName(), t);
            }
        }
    }
}
