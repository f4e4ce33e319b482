/*
 * Builds JSON request bodies for the account, session, connect and merge endpoints and queues them
 * on the inherited server gateway. Each asynchronous JSON response is turned into a call on one of
 * the listener interfaces declared here. Each public call follows the same path: validate or
 * assemble the body (app uuid from RaveSettings, a device identifier, an optional otp_code),
 * create a POST, GET or DELETE request with a response handler, then queue it. Results arrive only
 * through the listener. Connect plugins supply the auth key, auth dictionary, third-party source
 * and token, which choose both the URL path and the body shape. The two-factor retry in
 * createPasswordSession stores the entered code in the static
 * RaveTwoFactorAuthenticationManagerImpl.lastUsedToken, and createSession later reads it, so that
 * static is state shared between those calls.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.core.RaveTwoFactorAuthenticationManagerImpl;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway.RaveJsonObjectRequest;
import co.midalor.sdk.internal.net.RaveServerGateway.RaveServerJSONResponseHandler;
import co.midalor.util.logger.RaveLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods return as soon as the request is queued, and listeners are invoked later from
 * the response handler. The handlers here pass either a result or an error to a listener, never
 * both.
 */
public class RaveAuthRESTAPI extends RaveCoreSupport {

    /**
     * Log tag handed to callSafely by deleteSession.
     */
    private static final String TAG = "RaveAuthRESTAPI";

    /**
     * Gets a parsed User on success, or a null user plus the exception on validation,
     * JSON-building, parsing or server failure.
     */
    public interface AuthUserListener {
        void onComplete(User user, RaveException error);
    }

    /**
     * The session id is read from the "sid" key of the response; on any failure it is null and the
     * error is set.
     */
    public interface AuthSidListener {
        void onComplete(String sid, RaveException error);
    }

    /**
     * On success the user and change set come from parseIntoCurrentUser and the state from the
     * plugin's mapConnectResponse. On failure all three are null.
     */
    public interface AuthConnectStateListener {
        void onComplete(User user, Collection<String> changeSet, RaveConnectPlugin.ConnectState state, RaveException error);
    }

    /**
     * Gets user.uuid from the merge response, or null plus the error.
     */
    public interface AuthMergeListener {
        void onComplete(String mergedIntoUuid, RaveException error);
    }


    private RaveAuthenticationManagerImpl authMgr;

    /**
     * The context goes to RaveCoreSupport, which supplies getServerGateway and the JSON, encoding
     * and parsing helpers used by every method below.
     */
    public RaveAuthRESTAPI(Context appContext, RaveAuthenticationManagerImpl authMgr) {
        super(appContext);
        this.authMgr = authMgr;
    }

    public void register(String uuid, String username, String birthdate, String email, String displayName, String name, String gender, final AuthUserListener listener) {
        // Fields are checked in order: username (3 to 64), then display_name and name (0 to 255
        // each). The first failure goes to the listener synchronously and no request is sent.
        RaveException error = validateStringLength("username", username, 3, 64);
        if (error != null) {
            listener.onComplete(null, error);
            return;
        } else {
            error = validateStringLength("display_name", displayName, 0, 255);
            if (error != null) {
                listener.onComplete(null, error);
                return;
            } else {
                error = validateStringLength("name", name, 0, 255);
                if (error != null) {
                    listener.onComplete(null, error);
                    return;
                }
            }
        }

        // Body shape is {"app":{"uuid"},"user":{...},"device":{"identifier","name"}}.
        JSONObject json = new JSONObject();
        try {
            json.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));
            JSONObject userJSON = new JSONObject();
            // In org.json, putOpt skips a null value, so any optional field left null is left out
            // of the user object rather than sent as JSON null.
            userJSON.putOpt("uuid", uuid);
            userJSON.putOpt("username", username);
            userJSON.putOpt("birthdate", birthdate);
            userJSON.putOpt("email", email);
            userJSON.putOpt("display_name", displayName);
            userJSON.putOpt("name", name);
            userJSON.putOpt("gender", gender);
            json.put("user", userJSON);

            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("identifier", MidaLor.getDeviceId());
            deviceJSON.put("name", android.os.Build.MODEL);
            json.put("device", deviceJSON);
        } catch (final JSONException ex) {
            // A body-building failure is reported before anything is queued, and the method
            // returns so no request goes out.
            listener.onComplete(null, new RaveException(ex));
            return;
        }

        final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("/auth/register", json, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException responseError) {
                if (responseError != null) {
                    listener.onComplete(null, responseError);
                    return;
                }
                try {
                    User user = new User();
                    // Here the user is parsed from the top level of the response, whereas
                    // registerUsingConnectPlugin parses the nested "user" object.
                    UserParseResult userParseResult = parseUser(user, response);
                    listener.onComplete(userParseResult.user, null);
                } catch (JSONException ex) {
                    listener.onComplete(null, new RaveException(ex));
                }
            }
        });
        getServerGateway().queueRequest(req);
    }

    /**
     * Uses the same endpoint and device block as register but sends only the optional uuid in the
     * user object, with no length validation.
     */
    public void registerAnonymous(String uuid, final AuthUserListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));
            JSONObject userJSON = new JSONObject();
            userJSON.putOpt("uuid", uuid);
            json.put("user", userJSON);

            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("identifier", MidaLor.getDeviceId());
            deviceJSON.put("name", android.os.Build.MODEL);
            json.put("device", deviceJSON);
        } catch (final JSONException ex) {
            listener.onComplete(null, new RaveException(ex));
            return;
        }

        final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("/auth/register", json, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (error != null) {
                    listener.onComplete(null, error);
                    return;
                }
                try {
                    User user = new User();
                    UserParseResult userParseResult = parseUser(user, response);
                    listener.onComplete(userParseResult.user, null);
                } catch (JSONException ex) {
                    listener.onComplete(null, new RaveException(ex));
                }
            }
        });
        getServerGateway().queueRequest(req);
    }

    public void registerUsingConnectPlugin(RaveConnectPlugin plugin, final AuthUserListener listener) {

        final String providerName = plugin.getThirdPartySource();

        // Without a third-party source the path is "/auth/register/%s" filled with the encoded
        // auth key, for example key "abc" gives "/auth/register/abc". With a source, the fixed
        // third_party path is used, and String.format ignores the extra argument.
        final String requestPath = (providerName == null ?
                "/auth/register/%s" : "/auth/register/third_party");

        String token = plugin.getCurrentToken();
        // Only the token's presence is checked; the credentials sent come from the plugin's auth
        // dictionary, not from this variable.
        if (token == null) {
            listener.onComplete(null, new RaveException("RaveConnectPlugin [" + plugin.getDisplayName() + "] does not have a token available"));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));

            if (providerName != null) {
                // "source" names the provider only for third-party plugins, matching the
                // third_party path chosen above.
                jsonObject.put("source", providerName);
            }

            // addDeepJSON nests the plugin's auth dictionary under its auth key, so the body's
            // credential section changes with each plugin.
            addDeepJSON(jsonObject, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());

            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("identifier", MidaLor.getDeviceId());
            deviceJSON.put("name", android.os.Build.MODEL);
            jsonObject.put("device", deviceJSON);
        } catch (JSONException ex) {
            listener.onComplete(null, new RaveException(ex));
            return;
        }

        final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest(String.format(requestPath, urlEncode(plugin.getRaveAuthKey())),
                jsonObject, new RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        if (error != null) {
                            listener.onComplete(null, error);
                            return;
                        }
                        User user = new User();
                        try {
                            // The plugin response wraps the user under "user"; if that key is
                            // missing, getJSONObject throws and the handler reports a
                            // JSONException.
                            UserParseResult userParseResult = parseUser(user, response.getJSONObject("user"));
                            listener.onComplete(userParseResult.user, null);
                        } catch (JSONException ex) {
                            listener.onComplete(null, new RaveException(ex));
                        }
                    }
                });
        getServerGateway().queueRequest(req);
    }

    /**
     * Unlike createSession, the body carries email and password, and the device object has no
     * name.
     */
    public void createPasswordSession(final String email, final String password, final String otpToken, final AuthSidListener listener) {
        try {
            JSONObject userJSON = new JSONObject();
            userJSON.put("email", email);
            userJSON.put("password", password);
            JSONObject appJSON = new JSONObject();
            appJSON.put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("identifier", MidaLor.getDeviceId());

            // Build json object.
            JSONObject json = new JSONObject();
            json.put("user", userJSON);
            json.put("app", appJSON);
            json.put("device", deviceJSON);
            // otp_code is sent only when the caller passes one or when this method calls itself
            // after a two-factor challenge.
            if (otpToken != null)
                json.put("otp_code", otpToken);


            RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("auth/sessions/password", json, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    if (error != null) {
                        // 207: two-factor authentication required, ask for a code and retry
                        if (error.getErrorCode() == 207) {
                            // The challenge policy collects a code. The listener is not called for
                            // the 207 response itself; it is carried into the retried call and
                            // fires with that request's outcome, and a second 207 would present
                            // the challenge again.
                            MidaLor.twoFactorAuthenticationManager.getChallengePolicy().onPresentChallenge(new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener() {
                                @Override
                                public void onComplete(String token) {
                                    // Storing the code statically lets later createSession calls
                                    // attach it as otp_code.
                                    RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = token;
                                    createPasswordSession(email, password, token, listener);
                                }
                            });
                        } else {
                            listener.onComplete(null, error);
                        }
                    } else {
                        try {
                            // A success response lacking "sid" is reported as a JSONException
                            // error.
                            String sid = response.getString("sid");
                            listener.onComplete(sid, null);
                        } catch (JSONException ex) {
                            listener.onComplete(null, new RaveException(ex));
                        }
                    }
                }
            });
            getServerGateway().queueRequest(req);
        } catch (JSONException ignore) {
            //not going to happen.
        }
    }

    /**
     * This uses this device's identifier from MidaLor.getDeviceId().
     */
    public void createSession(String username, String uuid, final AuthSidListener listener) {
        createSession(username, uuid, MidaLor.getDeviceId(), listener);
    }

    /**
     * The device identifier is explicit here, so a session can be requested for an id other than
     * this device's. The three-argument overload passes MidaLor.getDeviceId().
     */
    public void createSession(String username, String uuid, String deviceId, final AuthSidListener listener) {
        // Session by user identity rather than credentials, with the device identifier supplied by
        // the caller.
        JSONObject json = new JSONObject();
        try {
            JSONObject appJSON = new JSONObject();
            appJSON.put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
            json.put("app", appJSON);
            JSONObject userJSON = new JSONObject();
            // uuid takes precedence, and username is sent only when uuid is null. For example,
            // ("bob", null) sends {"username":"bob"}, while ("bob", "u1") sends only
            // {"uuid":"u1"}.
            if (uuid != null) {
                userJSON.put("uuid", uuid);
            } else {
                userJSON.put("username", username);
            }
            json.put("user", userJSON);
            // Only the identifier goes in the device object; no device name is sent here.
            JSONObject deviceJSON = new JSONObject().put("identifier", deviceId);
            json.put("device", deviceJSON);
            // Reads the code last stored by the two-factor retry in createPasswordSession. It is
            // sent whenever it is non-null, and this method never clears it.
            if (RaveTwoFactorAuthenticationManagerImpl.lastUsedToken != null) {
                json.put("otp_code", RaveTwoFactorAuthenticationManagerImpl.lastUsedToken);
            }
        } catch (final JSONException ex) {
            listener.onComplete(null, new RaveException(ex));
            return;
        }

        final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("/auth/sessions", json, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (error != null) {
                    listener.onComplete(null, error);
                    return;
                }
                try {
                    String sid = response.getString("sid");
                    listener.onComplete(sid, null);
                } catch (JSONException ex) {
                    listener.onComplete(null, new RaveException(ex));
                }
            }
        });
        getServerGateway().queueRequest(req);
    }

    /**
     * Follows the same path and source rules as registerUsingConnectPlugin but targets the
     * sessions endpoint and returns a sid instead of a user.
     */
    public void createSessionUsingConnectPlugin(RaveConnectPlugin plugin, String otpToken, final AuthSidListener listener) {

        final String providerName = plugin.getThirdPartySource();

        final String requestPath = (providerName == null ?
                "/auth/sessions/%s" : "/auth/sessions/third_party");

        String token = plugin.getCurrentToken();
        // As with registration, a missing token ends the call before any request is built.
        if (token == null) {
            listener.onComplete(null, new RaveException("RaveConnectPlugin [" + plugin.getDisplayName() + "] does not have a token available"));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app", new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID)));

            if (providerName != null) {
                jsonObject.put("source", providerName);
            }

            addDeepJSON(jsonObject, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());

            JSONObject deviceJSON = new JSONObject().put("identifier", MidaLor.getDeviceId());
            deviceJSON.put("name", android.os.Build.MODEL);
            jsonObject.put("device", deviceJSON);
            // The caller supplies the one-time code here; the static lastUsedToken is not
            // consulted.
            if (otpToken != null)
                jsonObject.put("otp_code", otpToken);
        } catch (JSONException ex) {
            listener.onComplete(null, new RaveException(ex));
            return;
        }

        final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest(String.format(requestPath, urlEncode(plugin.getRaveAuthKey())),
                jsonObject, new RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException error) {
                        if (error != null) {
                            listener.onComplete(null, error);
                            return;
                        }
                        try {
                            String sid = response.getString("sid");
                            listener.onComplete(sid, null);
                        } catch (JSONException ex) {
                            listener.onComplete(null, new RaveException(ex));
                        }
                    }
                });
        getServerGateway().queueRequest(req);

    }

    public void deleteSession(final RaveCompletionListener listener) {
        // A DELETE with no body; the session to delete is the one the gateway attaches to the
        // request.
        final RaveJsonObjectRequest req = getServerGateway().createJSONDELETERequest("/auth/sessions", null, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                // Both the response and any error are ignored, so the listener is always called
                // with a null error, through the inherited three-argument callSafely overload.
                RaveAuthRESTAPI.this.callSafely(TAG, listener, null);
            }
        });
        getServerGateway().queueRequest(req);
    }

    /**
     * Links the plugin's account to the current user. The result is applied to the current user,
     * not to a freshly created User.
     */
    public void connectViaPlugin(final RaveConnectPlugin plugin, boolean confirmation, String otpToken, final AuthConnectStateListener listener) {

        String path;
        JSONObject jsonObject = new JSONObject();
        try {
            addDeepJSON(jsonObject, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
            // "force" carries the caller's confirmation flag.
            jsonObject.put("force", confirmation);
            if (otpToken != null) {
                jsonObject.put("otp_code", otpToken);
            }
            final String providerName = plugin.getThirdPartySource();
            if (providerName != null) {
                // Third-party plugins use "/me/third_party" and put the provider into the body's
                // "source"; other plugins use "/me/" plus the encoded auth key.
                path = String.format("/me/%s", "third_party");
                jsonObject.put("source", providerName);
            } else {
                path = String.format("/me/%s", urlEncode(plugin.getRaveAuthKey()));
            }
        } catch (JSONException ex) {
            // A failure while building the body is reported with all three result values null, and
            // nothing is queued.
            listener.onComplete(null, null, null, new RaveException(ex));
            return;
        }

        final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest(path, jsonObject, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (error != null) {
                    listener.onComplete(null, null, null, error);
                    return;
                }
                try {
                    // parseIntoCurrentUser returns both the updated user and the set of changed
                    // fields.
                    UserParseResult result = parseIntoCurrentUser(response.getJSONObject("user"));
                    // The connect state is mapped from the whole response, not only its user
                    // object.
                    RaveConnectPlugin.ConnectState state = plugin.mapConnectResponse(response);
                    listener.onComplete(result.user, result.changeSet, state, null);
                } catch (JSONException ex) {
                    listener.onComplete(null, null, null, new RaveException(ex));
                }
            }
        });
        getServerGateway().queueRequest(req);
    }

    public void disconnectViaPlugin(final RaveConnectPlugin plugin, final AuthConnectStateListener listener) {
        String path;
        // A DELETE has no body here (null is passed), so for third-party plugins the provider goes
        // into the query string, giving "/me/third_party?source=<encoded name>".
        final String providerName = plugin.getThirdPartySource();
        if (providerName != null) {
            String encodedProvName;
            encodedProvName = urlEncode(providerName);
            path = String.format("/me/%s?source=%s", "third_party", encodedProvName);
        } else {
            path = String.format("/me/%s", urlEncode(plugin.getRaveAuthKey()));
        }

        final RaveJsonObjectRequest req = getServerGateway().createJSONDELETERequest(path, null, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (error != null) {
                    listener.onComplete(null, null, null, error);
                    return;
                }
                try {
                    // Processes the response the same way as connectViaPlugin: it updates the
                    // current user and maps the state from the full response.
                    UserParseResult result = parseIntoCurrentUser(response.getJSONObject("user"));
                    RaveConnectPlugin.ConnectState state = plugin.mapConnectResponse(response);
                    listener.onComplete(result.user, result.changeSet, state, null);
                } catch (JSONException ex) {
                    listener.onComplete(null, null, null, new RaveException(ex));
                }
            }
        });
        getServerGateway().queueRequest(req);
    }

    public void fetchConnectStateOf(final RaveConnectPlugin plugin, final AuthConnectStateListener listener) {
        // Tracks whether the path already has a query string, so expected_uid is joined with "&"
        // or "?". For example, a non-third-party key "abc" with uid "42" gives
        // "/me/abc?expected_uid=<encoded 42>", while a third-party source gives
        // "/me/third_party?source=<encoded name>&expected_uid=<encoded 42>".
        boolean usedQuestionMark = false;
        String path;
        String providerName = plugin.getThirdPartySource();
        if (providerName != null) {
            String encodedProvName;
            encodedProvName = urlEncode(providerName);
            path = String.format("/me/%s?source=%s", "third_party", encodedProvName);
            usedQuestionMark = true;
        } else {
            path = String.format("/me/%s", urlEncode(plugin.getRaveAuthKey()));
        }

        String expectedUid = plugin.getCurrentUid();
        // With no current uid from the plugin, the query parameter is left off entirely.
        if (expectedUid != null) {
            if (usedQuestionMark) {
                path += "&";
            } else {
                path += "?";
            }

            path += "expected_uid=" + urlEncode(expectedUid);
        }

        // A GET with no body; both the user update and the state mapping happen exactly as in
        // connect and disconnect.
        final RaveJsonObjectRequest req = getServerGateway().createJSONGETRequest(path, null, new RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (error != null) {
                    listener.onComplete(null, null, null, error);
                    return;
                }
                try {
                    UserParseResult result = parseIntoCurrentUser(response.getJSONObject("user"));
                    RaveConnectPlugin.ConnectState state = plugin.mapConnectResponse(response);
                    listener.onComplete(result.user, result.changeSet, state, null);
                } catch (JSONException ex) {
                    listener.onComplete(null, null, null, new RaveException(ex));
                }
            }
        });
        getServerGateway().queueRequest(req);
    }

    public void mergePasswordAccountWith(String email, String password, String otpToken, final AuthMergeListener listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Body becomes {"password":{"password":...,"email":...}} through addDeepJSON, plus
            // otp_code when given.
            Map first = new HashMap();
            first.put("password", password);
            first.put("email", email);
            addDeepJSON(jsonObject, "password", first);
            if (otpToken != null) {
                jsonObject.put("otp_code", otpToken);
            }
            final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("me/merge", jsonObject, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    if (error != null) {
                        listener.onComplete(null, error);
                        return;
                    }
                    try {
                        // The reported uuid is the "uuid" inside the response's "user" object.
                        String mergedUuid = response.getJSONObject("user").getString("uuid");
                        listener.onComplete(mergedUuid, null);
                    } catch (JSONException ex) {
                        listener.onComplete(null, new RaveException(ex));
                    }
                }
            });

            getServerGateway().queueRequest(req);
        } catch (JSONException ex) {
            listener.onComplete(null, new RaveException(ex));
        }
    }

    public void mergeAccountWith(RaveConnectPlugin plugin, String otpToken, final AuthMergeListener listener) {

        try {
            JSONObject jsonObject = new JSONObject();
            // For the password plugin the body identifies the current user and this device under
            // "rave" instead of sending the plugin's auth dictionary.
            if ("password".equals(plugin.getRaveAuthKey())) {
                Map first = new HashMap();
                Map user = new HashMap();
                // MidaLor.getCurrentUser() is dereferenced directly, so this branch needs a
                // current user to exist.
                user.put("uuid", MidaLor.getCurrentUser().getRaveId());
                Map device = new HashMap();
                device.put("identifier", MidaLor.getDeviceId());
                first.put("user", user);
                first.put("device", device);
                addDeepJSON(jsonObject, "rave", first);
            } else {
                // Other plugins nest their auth dictionary under their own auth key, as in the
                // connect calls.
                addDeepJSON(jsonObject, plugin.getRaveAuthKey(), plugin.getRaveAuthDictionary());
            }

            if (otpToken != null)
                jsonObject.put("otp_code", otpToken);

            final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("/me/merge", jsonObject, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    if (error != null) {
                        listener.onComplete(null, error);
                        return;
                    }
                    try {
                        String mergedUuid = response.getJSONObject("user").getString("uuid");
                        listener.onComplete(mergedUuid, null);
                    } catch (JSONException ex) {
                        listener.onComplete(null, new RaveException(ex));
                    }
                }
            });
            getServerGateway().queueRequest(req);
        } catch (JSONException ex) {
            listener.onComplete(null, new RaveException(ex));
        }
    }

    public void mergeAccountWith(String uid, String deviceId, final AuthMergeListener listener) {
        // Delegates with a null sid, so setSid is not called and the request is queued as created.
        mergeAccountWith(uid, deviceId, null, listener);
    }

    public void mergeAccountWith(String uid, String deviceId, String sid, final AuthMergeListener listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Body is {"rave":{"user":{"uuid":uid},"device":{"identifier":deviceId}}}, naming the
            // other account by user uuid and device rather than by credentials.
            JSONObject rave = new JSONObject();
            jsonObject.put("rave", rave);
            rave.put("user", new JSONObject().put("uuid", uid));
            rave.put("device", new JSONObject().put("identifier", deviceId));

            final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("/me/merge", jsonObject, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    if (error != null) {
                        listener.onComplete(null, error);
                        return;
                    }
                    try {
                        String mergedUuid = response.getJSONObject("user").getString("uuid");
                        listener.onComplete(mergedUuid, null);
                    } catch (JSONException ex) {
                        listener.onComplete(null, new RaveException(ex));
                    }
                }
            });

            // setSid runs after the request is created but before it is queued, so a
            // caller-supplied session applies to this one request.
            if (sid != null) {
                req.setSid(sid);
            }

            getServerGateway().queueRequest(req);
        } catch (JSONException ex) {
            listener.onComplete(null, new RaveException(ex));
        }
    }

    public void registerDeviceId(String deviceId, final RaveCompletionListener listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The device name is "Android " plus Build.MODEL, or just "Android " with a trailing
            // space when MODEL is null. For example, MODEL "X1" gives "Android X1".
            jsonObject.put("device", new JSONObject().put("identifier", deviceId)
                    .put("name", "Android " + (android.os.Build.MODEL == null ? "" : android.os.Build.MODEL)));
            final RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("/me/device", jsonObject, new RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    // Errors 205 and 449 are swallowed and reported as success.
                    if (error != null &&
                            (error.getErrorCode() == 205
                                    || error.getErrorCode() == 449)) {
                        // Besides error codes 205 and 449, a null error also leads to
                        // onComplete(null), while any other error is passed on unchanged.
                        listener.onComplete(null);
                    } else
                        listener.onComplete(error);
                }
            });
            getServerGateway().queueRequest(req);
        } catch (JSONException ex) {
            // A body-building failure goes straight to the listener, and no request is queued.
            listener.onComplete(new RaveException(ex));
        }
    }

    /**
     * Calls a connect-state listener with success, data and error. A null listener is skipped.
     */
    protected void callSafely(String tag, boolean success, String data, RaveAuthenticationManager.RaveConnectStateListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(success, data, error);
            } catch (Throwable th) {
                // Any Throwable thrown by the listener is caught and logged with the tag and the
                // listener's class name, so it does not leave this method.
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), th);
            }
        }
    }

}
