/*
 * Runs the SDK's sign-in flows: guest login, login or connect through registered connect plugins,
 * email and password sessions, account merges, disconnects and logout. A plugin request first gets
 * a token through acquireToken, then goes to the server through restAPI, and a new session ID is
 * handed to loginSystem, which owns the meta user (session ID, Rave ID and state) that every check
 * here reads. Server conflicts on connect go through a conflict policy, and disconnects go through
 * a disconnect policy. Both are looked up per plugin name and fall back to a default. Nothing here
 * takes effect before onRaveInit's login-system callback sets isInitialized: until then onStart
 * and didNetworkChange return at once.
 */
package co.midalor.sdk.internal.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.core.auth.RaveAuthRESTAPI;
import co.midalor.sdk.internal.core.auth.RaveConnectPluginHost;
import co.midalor.sdk.internal.core.auth.RaveLoginSystem;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.ui.RaveMessageDisplay;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both the public authentication interface and the internal RaveCoreAuthentication one, so
 * other SDK managers reach it by casting the global authenticationManager.
 */
public class RaveAuthenticationManagerImpl extends RaveCoreSupport implements RaveAuthenticationManager, RaveCoreAuthentication {
    private static final String TAG = "RaveAuthenticationManager";

    /**
     * Set true only inside the onRaveInit completion callback, even when that callback carries an
     * error. While it is false, onStart and didNetworkChange return without calling their
     * listener.
     */
    private boolean isInitialized;

    /**
     * Holds the registered connect plugins by key name. Login, connect, disconnect and readiness
     * calls all look plugins up here.
     */
    private RaveConnectPluginHost pluginHost;

    /**
     * Owns the meta user, so session ID, Rave ID and user state are always read through it via
     * getMetaUser.
     */
    RaveLoginSystem loginSystem;

    /**
     * Server calls for sessions, connects, merges and registration. It is built with this manager
     * as a collaborator.
     */
    RaveAuthRESTAPI restAPI;

    /**
     * Persists plugin tokens. mergeAccountWith backs up its token groups before re-login and
     * restores them afterwards.
     */
    private RavePluginPersistenceManager pluginTokenManager;

    /**
     * A second listener that runs after the caller's listener when init, network change or start
     * finishes.
     */
    private RaveCompletionListener loginSystemRunListener;

    /**
     * Null until set. While it is null, the default conflict policy skips the merge prompt and
     * goes to the force or not-allowed dialogs.
     */
    private RaveMergePolicy mergePolicy;

    /**
     * Per-plugin overrides keyed by plugin name. A missing or null entry falls back to the default
     * field next to it.
     */
    private HashMap<String, RaveConflictResolutionPolicy> conflictResolutionPolicies;
    private RaveConflictResolutionPolicy defaultConflictResolutionPolicy;

    /**
     * Same lookup rule as conflict policies. A null result makes disconnectFromInternal disconnect
     * without asking.
     */
    private HashMap<String, RaveDisconnectPolicy> disconnectPolicies;
    private RaveDisconnectPolicy defaultDisconnectPolicy;

    /**
     * Same lookup rule. Read through getTokenImportPolicyFor.
     */
    private HashMap<String, RaveTokenImportPolicy> tokenImportPolicies;
    private RaveTokenImportPolicy defaultTokenImportPolicy;

    /**
     * A single slot: setting a listener replaces the previous one, and fireLoginStatusUpdated does
     * nothing while it is null.
     */
    private RaveLoginStatusListener loginStatusListener;

    /**
     * restAPI is built before loginSystem because loginSystem receives it. The default policies
     * are created eagerly, so per-plugin lookups have a fallback from the start.
     */
    public RaveAuthenticationManagerImpl(Context androidContext) {
        super(androidContext);
        this.pluginHost = new RaveConnectPluginHost();
        this.restAPI = new RaveAuthRESTAPI(androidContext, this);
        this.loginSystem = new RaveLoginSystem(androidContext, this, this.restAPI);
        this.pluginTokenManager = new RavePluginPersistenceManager(androidContext);
        this.conflictResolutionPolicies = new HashMap<String, RaveConflictResolutionPolicy>();
        this.defaultConflictResolutionPolicy = createDefaultConflictResolutionPolicy();

        this.disconnectPolicies = new HashMap<String, RaveDisconnectPolicy>();
        this.defaultDisconnectPolicy = createDefaultDisconnectPolicy();
        this.tokenImportPolicies = new HashMap<String, RaveTokenImportPolicy>();
        this.defaultTokenImportPolicy = createDefaultTokenImportPolicy();

        this.isInitialized = false;
    }

    @Override
    public void setContext(Context androidContext) {
        // Passes the new context to the three collaborators that hold one. pluginHost receives a
        // context only when plugins are initialized in onRaveInit.
        super.setContext(androidContext);
        loginSystem.setContext(androidContext);
        restAPI.setContext(androidContext);
        pluginTokenManager.setContext(androidContext);
    }

    @Override
    public void onRaveInit(RaveCompletionListener completionListener) {
        // Plugins get the context before the login system starts. Readiness updates and the first
        // friends sync wait until the login system reports back.
        pluginHost.initPlugins(getContext());
        loginSystem.didInitialize(new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                // Initialization not completed until login system init is complete
                isInitialized = true;

                // Readiness and friends sync run whether or not the login system returned an
                // error. The argument true is used here, while start and network change use false.
                pluginHost.updateReadiness();
                pluginHost.syncFriends(true);
                // A session ID present once init finishes counts as a restored login and triggers
                // the cache policy's login hook.
                if (getMetaUser().getSid() != null) {
                    MidaLor.getManager().getCachePolicy().onLogin();
                }
                // The caller's listener runs first, then the shared run listener, both with the
                // same error.
                if (completionListener != null) {
                    completionListener.onComplete(error);
                }
                if (loginSystemRunListener != null) {
                    loginSystemRunListener.onComplete(error);
                }
            }
        });
    }

    @Override
    public void didNetworkChange(RaveCompletionListener completionListener) {
        // Network changes before init are dropped, and the listener is not called.
        if (!isInitialized)
            return;
        loginSystem.didNetworkChange(new RaveCompletionListener() {

            @Override
            public void onComplete(final RaveException error) {
                // Friends are synced only after the login system has handled the network change.
                pluginHost.syncFriends(false);
                if (completionListener != null) {
                    completionListener.onComplete(error);
                }
                if (loginSystemRunListener != null) {
                    loginSystemRunListener.onComplete(error);
                }
            }
        });
    }

    @Override
    public void setLoginSystemRunListener(RaveCompletionListener completionListener) {
        // Replaces any earlier listener. Passing null turns the extra notification off.
        this.loginSystemRunListener = completionListener;
    }

    @Override
    public void invalidSID(RaveCompletionListener completionListener) {
        loginSystem.invalidSID(completionListener);
    }

    @Override
    public void onStart(final RaveCompletionListener completionListener) {
        // Before init the start event is ignored and the listener is not called.
        if (!isInitialized)
            return;
        loginSystem.onStart(new RaveCompletionListener() {

            @Override
            public void onComplete(final RaveException error) {
                if (completionListener != null) {
                    completionListener.onComplete(error);
                }
                if (loginSystemRunListener != null) {
                    loginSystemRunListener.onComplete(error);
                }
            }
        });
        // Started right after the login system's start request, without waiting for its callback.
        pluginHost.syncFriends(false);
    }

    @Override
    public String getSessionID() {
        // Null when there is no session.
        return getMetaUser().getSid();
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means a Rave ID exists. A session ID is not required.
        return getMetaUser().getRaveId() != null;
    }

    @Override
    public boolean isAnonymous() {
        RaveMetaUser user = getMetaUser();
        // True when there is no Rave ID, so a logged-out user also counts as anonymous.
        return user.getRaveId() == null || user.getState() == RaveUser.RaveUserState.ANONYMOUS;
    }

    @Override
    public RaveMetaUser getMetaUser() {
        return loginSystem.getMetaUser();
    }

    @Override
    public RavePluginPersistenceManager getPluginPersistenceManager() {
        return pluginTokenManager;
    }

    @Override
    public void initVolatileRaveId() {
        loginSystem.initVolatileRaveId();
    }

    @Override
    public String getVolatileRaveId() {
        return loginSystem.getVolatileRaveId();
    }

    @Override
    public void onUserUpdated(User newUser, RaveCompletionListener completionListener) {
        loginSystem.onUserUpdated(newUser, completionListener);
    }

    @Override
    public void registerDeviceId(String deviceId, RaveCompletionListener listener) {
        restAPI.registerDeviceId(deviceId, listener);
    }

    @Override
    public Collection<?> getConnectPlugins() {
        return pluginHost.getPlugins();
    }

    @Override
    public Object getConnectPlugin(String pluginKeyName) {
        return pluginHost.getPlugin(pluginKeyName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerConnectPlugin(String pluginName) {
        // A null name is ignored, and a name that is already registered keeps its existing
        // instance.
        if (pluginName != null) {
            if (pluginHost.getPlugin(pluginName) == null) {
                // Unknown names and classes that fail to load give null and are only logged, so
                // the listener-less call fails quietly.
                RaveConnectPlugin plugin = createPlugin(pluginName);
                if (plugin != null) {
                    registerConnectPlugin(plugin);
                }
            }
        }
    }

    /**
     * Maps the fixed display names to plugin class names and loads them by name, so a class that
     * cannot be found comes back as null instead of failing at link time.
     */
    private RaveConnectPlugin createPlugin(String pluginName) {
        RaveConnectPlugin plugin = null;
        // A switch on a String throws on null. The only caller checks the name first.
        switch (pluginName) {
            case "Facebook":
                plugin = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin");
                break;
            case "Google+":
                plugin = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveGplusConnectPlugin");
                break;
            case "Twitter":
                plugin = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveTwitterConnectPlugin");
                break;
            case "Phonebook":
                plugin = instantiatePlugin("co.midalor.sdk.internal.plugin.RavePhonebookConnectPlugin");
                break;
            case "Google":
                plugin = instantiatePlugin("co.midalor.sdk.internal.plugin.RaveGoogleConnectPlugin");
                break;
            default:
                RaveLog.e(TAG, "Unknown plugin " + pluginName);
        }
        return plugin;
    }

    private RaveConnectPlugin instantiatePlugin(String pluginClassName) {
        // Uses the loader that loaded this class, so plugin classes must be visible to it.
        ClassLoader classLoader = RaveAuthenticationManagerImpl.class.getClassLoader();
        RaveConnectPlugin plugin = null;
        try {
            Class<?> aClass = classLoader.loadClass(pluginClassName);
            // getConstructor finds only a public no-argument constructor. Any other shape gives
            // NoSuchMethodException.
            Constructor<?> constructor = aClass.getConstructor();
            plugin = (RaveConnectPlugin) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            // Each reflective failure is logged with the class name, and null is returned.
            RaveLog.e(TAG, "Class not found - " + pluginClassName, e);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No suitable constructor found - " + pluginClassName, e);
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error creating instance of " + pluginClassName, e);
        } catch (InstantiationException e) {
            RaveLog.e(TAG, "Error creating instance of " + pluginClassName, e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error creating instance of " + pluginClassName, e);
        }
        return plugin;
    }

    @Override
    public void registerConnectPlugin(RaveConnectPlugin connectPlugin) {
        // Adds directly with no check for an existing plugin of the same name, unlike the by-name
        // overload.
        pluginHost.addPlugin(connectPlugin);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loginAsGuest(String guestIdentifier, RaveCompletionListener listener) {
        assertSystemStarted();
        loginSystem.loginAsGuest(guestIdentifier, new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException e) {
                // LOGGED_IN is fired only on success, and before the caller's listener runs.
                if (e == null) {
                    fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
                }
                callSafely(RaveAuthenticationManagerImpl.TAG, listener, e);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loginWith(String plugin, RaveCompletionListener listener) {
        // A plain login carries no one-time password.
        loginWith(plugin, null, listener);
    }

    /**
     * Order of checks: started, not already authenticated, plugin registered, local-only shortcut.
     * After that, a token is acquired and the current session is tried as a connect first, with
     * session creation (and then registration) as the fallback.
     */
    public void loginWith(final String pluginName, final String otp, final RaveCompletionListener listener) {
        // Check if initialized
        assertSystemStarted();

        // Check if logged in
        if (MidaLor.isAuthenticated()) {
            // Thrown to the caller synchronously, not reported through the listener.
            throw new RaveAlreadyAuthenticatedException();
        }

        // Check if plugin was registered
        final RaveConnectPlugin plugin = this.pluginHost.getPlugin(pluginName);
        // An unknown plugin name is reported through the listener and nothing is shown.
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + pluginName));
            return;
        }
        // A plugin with no server link (the phone book) has no account to log in with: it
        // connects to the current session as connectTo does (see attemptConnect).
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            connectTo(pluginName, listener);
            return;
        }

        // A one-element array lets the anonymous classes share a mutable flag. Once cancel sets
        // it, the token callback is ignored, so the listener sees only the cancel error.
        final boolean[] userCanceled = { false };
        // The progress display is shown before the token request, and every later outcome of this
        // method dismisses it.
        MidaLor.getProgress().show("Signing in with " + plugin.getDisplayName() + "...", new RaveProgressDisplay.CancelHandler() {

            @Override
            public void onCancel() {
                userCanceled[0] = true;
                MidaLor.getProgress().dismiss();
                callSafely(TAG, listener, new RaveCanceledException("User canceled"));
            }
        });

        // acquireToken may call back synchronously when the plugin already holds a token.
        acquireToken(plugin, new RaveCompletionListener() {

            @Override
            public void onComplete(final RaveException error) {
                // Drops a late result after a cancel, so the listener is not called a second time.
                if (userCanceled[0]) {
                    return;
                }

                if (error != null) {
                    MidaLor.getProgress().dismiss();
                    callSafely(TAG, listener, error);
                } else {
                    RaveLog.d(TAG, "Token acquired for plugin [" + pluginName + "]");
                    // Pass to attemptConnect
                    final RaveUser.RaveUserState initialState = getMetaUser().getState();
                    final RaveAuthRESTAPI.AuthConnectStateListener connectListener = new RaveAuthRESTAPI.AuthConnectStateListener() {

                        @Override
                        public void onComplete(User userData, Collection<String> tokens, RaveConnectPlugin.ConnectState state, RaveException error) {
                            // Any error or an unconnected state falls back to creating a session.
                            // With no session the listener gets state null, but the || stops at
                            // the error and never reads the state.
                            if (error != null || !state.isConnected) { // Fall back to log in
                                RaveLog.d(TAG, "Falling back to login");
                                // Passes true for isNotNewUser, so if registration is needed the
                                // post-login action reports newUser false.
                                attemptCreateSessionWithRegisterFallback(plugin, true, otp, new RaveCompletionListener() {

                                    @Override
                                    public void onComplete(RaveException e) {
                                        MidaLor.getProgress().dismiss();
                                        if (listener != null)
                                            listener.onComplete(e);
                                    }
                                });
                            } else {
                                // An anonymous user who connects a plugin gets the new-user
                                // welcome toast.
                                boolean isNewUser = initialState == RaveUser.RaveUserState.ANONYMOUS;
                                RaveMetaUser user = getMetaUser();
                                // Server user data is stored only when its uuid matches the
                                // current Rave ID, so data for a different account does not
                                // overwrite the local user.
                                if ((userData.getUuid() != null && userData.getUuid().equals(user.getRaveId()))) {
                                    saveToCurrentUser(userData, tokens, false);
                                }
                                MidaLor.getProgress().dismiss();
                                // The post-connect action is started with no error, so it shows
                                // the toast, checks readiness, notifies the listener and fires
                                // LOGGED_IN.
                                callSafely(TAG, createPostConnectAction(pluginName, isNewUser, listener), null);
                            }
                        }

                    };

                    // With a session the plugin is connected to the existing account. Without one,
                    // a "No session" error is injected so the fallback to session creation runs,
                    // as on a fresh install.
                    if (RaveAuthenticationManagerImpl.this.getMetaUser().getSid() != null) {
                        restAPI.connectViaPlugin(plugin, false, otp,connectListener);
                    } else {
                        connectListener.onComplete(null, null, null, new RaveException("No session"));
                    }
                }
            }

        });
    }

    /**
     * Tries a session for the plugin's account first. Any error from that attempt, not only a
     * missing account, leads to registering a new user. A successful session always reports
     * newUser false, and isNotNewUser affects only the register path.
     */
    public void attemptCreateSessionWithRegisterFallback(final RaveConnectPlugin plugin, final boolean isNotNewUser, String otp, final RaveCompletionListener listener) {
        final String pluginName = plugin.getKeyName();
        // Pass to attemptCreateSession
        attemptCreateSession(plugin, otp,new RaveCompletionListener() {

            @Override
            public void onComplete(final RaveException error) {
                if (error != null) {
                    // Fall back to register if login failed with logincapable user
                    RaveLog.d(TAG, "Falling back to register");
                    // Registration saves the server user, creates a session and hands the new
                    // session ID to loginSystem (see doPostRegister).
                    attemptRegisterNewUser(plugin, new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            if (error != null) {
                                // Fail if it didn't work
                                callSafely(TAG, listener, error);
                            } else {
                                // For isNotNewUser true, !isNotNewUser gives false, so the welcome
                                // toast treats the user as returning.
                                callSafely(TAG, createPostLoginAction(pluginName, !isNotNewUser, listener), null);
                            }
                        }
                    });
                } else {
                    // A direct session means an existing account, so newUser is false.
                    callSafely(TAG, createPostLoginAction(pluginName, false, listener), null);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void signInWithEmail(String email, String password, RaveCompletionListener listener) {
        // Email sign-in goes through the same merge-aware path as other sessions, with no one-time
        // password.
        attemptCreateSession(email, password, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void signUpWithEmail(String email, String password, final RaveCompletionListener listener) {
        try {
            // The payload has a generated display name and a device name. The response body is
            // ignored, only the error reaches the listener, and no session is created here.
            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest("auth/register", buildAuthPayload(email, password, true), new RaveServerGateway.RaveServerJSONResponseHandler() {

                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    callSafely(TAG, listener, error);
                }
            });
            // Queued on the gateway, so the listener runs later from the response handler.
            getServerGateway().queueRequest(request);
        } catch (JSONException e) {
            // A JSON build failure is wrapped and reported through the listener instead of thrown.
            callSafely(TAG, listener, new RaveException(e));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendResetPasswordToEmail(String email, final RaveCompletionListener listener) {
        try {
            // Payload shape: {"user":{"email":email}}.
            JSONObject user = new JSONObject();
            user.put("email", email);
            JSONObject payload = new JSONObject();
            payload.put("user", user);
            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest("auth/sessions/password/forgot", payload, new RaveServerGateway.RaveServerJSONResponseHandler() {

                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    callSafely(TAG, listener, error);
                }
            });
            getServerGateway().queueRequest(request);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void submitEmailConfirmationCode(String email, final String otp, final RaveCompletionListener listener) {
        // The confirmation endpoint takes a user uuid, so the user is first looked up by email.
        RaveUserReference reference = RaveUserReference.byEmail(email);
        MidaLor.usersManager.fetchUser(reference, new RaveUsersManager.RaveUserListener() {

            @Override
            public void onComplete(RaveUser user, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                } else if (user == null) {
                    callSafely(TAG, listener, new RaveException("No user with this email"));
                } else {
                    fulfillEmailConfirmation(user.getRaveId(), otp, listener);
                }
            }
        });
    }
    
    /**
     * Payload shape: {"otp":otp,"user":{"uuid":raveId}}.
     */
    private void fulfillEmailConfirmation(final String raveId, final String otp, final RaveCompletionListener listener) {
        try {
            JSONObject payload = new JSONObject();
            JSONObject user = new JSONObject();
            user.put("uuid", raveId);
            payload.put("otp", otp);
            payload.put("user", user);
            RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest("auth/email/confirm", payload, (response, error) -> {
                callSafely(TAG, listener, error);
            });
            getServerGateway().queueRequest(request);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
        }
    }

    /**
     * Builds
     * {"user":{email,password[,display_name]},"app":{"uuid":appId},"device":{"identifier":deviceId[,"name"]}}.
     * With generateDisplayName, email must be non-null because indexOf is called on it.
     */
    private JSONObject buildAuthPayload(String email, String password, boolean generateDisplayName) throws JSONException {
        JSONObject userObj = new JSONObject();
        userObj.put("email", email);
        userObj.put("password", password);
        if (generateDisplayName) {
            int index = email.indexOf("@");
            if (index != -1) {
                String displayName = email.substring(0, index);
                userObj.put("display_name", displayName);
            }
        }
        JSONObject appObj = new JSONObject();
        appObj.put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
        JSONObject deviceObj = new JSONObject();
        deviceObj.put("identifier", MidaLor.getDeviceId());
        // Only the registration payload names the device. A null Build.MODEL gives "Android ".
        if (generateDisplayName) {
            deviceObj.put("name", "Android " + (Build.MODEL != null ? Build.MODEL : ""));
        }
        JSONObject payloadObj = new JSONObject();
        payloadObj.put("user", userObj);
        payloadObj.put("app", appObj);
        payloadObj.put("device", deviceObj);
        return payloadObj;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connectTo(final String pluginName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        // Uses the plugin's own conflict policy or the default, without forcing and without a
        // one-time password.
        connectToInternal(pluginName, false, null, getConflictResolutionPolicyFor(pluginName), listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void connectTo(final String pluginName, RaveConflictResolutionPolicy conflictResolutionPolicy, RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        // The caller's policy is used as given. A null policy makes attemptConnect return
        // conflicts as errors, except for the guest or personalized merge case.
        connectToInternal(pluginName, false, null, conflictResolutionPolicy, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void forceConnectTo(final String pluginName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "forceConnectTo");
        // The same as connectTo, except the server connect is asked to force past a conflict.
        connectToInternal(pluginName, true, null, getConflictResolutionPolicyFor(pluginName), listener);
    }

    /**
     * Requires a session: without a session ID the listener gets "No session" before any UI is
     * shown. The token is acquired first, then attemptConnect resolves conflicts, and on success
     * the post-connect action runs with newUser false.
     */
    void connectToInternal(final String pluginName, final boolean forceIfConflicted, final String otp, final RaveConflictResolutionPolicy conflictResolutionPolicy, final RaveCompletionListener listener) {
        assertInitialized();
        if (getMetaUser().getSid() == null) {
            callSafely(TAG, listener, new RaveException("No session"));
            return;
        }

        final RaveConnectPlugin plugin = this.pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + pluginName));
            return;
        }

        // Same cancel handling as loginWith: after a cancel, the token result is ignored and only
        // the cancel error reaches the listener.
        final boolean[] userCanceled = { false };
        MidaLor.getProgress().show("Connecting with " + plugin.getDisplayName() + "...", new RaveProgressDisplay.CancelHandler() {

            @Override
            public void onCancel() {
                userCanceled[0] = true;
                MidaLor.getProgress().dismiss();
                callSafely(TAG, listener, new RaveCanceledException("User canceled"));
            }
        });

        acquireToken(plugin, new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                if (userCanceled[0]) {
                    return;
                }
                if (error != null) {
                    MidaLor.getProgress().dismiss();
                    callSafely(TAG, listener, error);
                } else {
                    RaveLog.d(TAG, "Token acquired for plugin [" + pluginName + "]");
                    // A local-only plugin succeeds here without a server call (see
                    // attemptConnect).
                    attemptConnect(plugin, forceIfConflicted, otp,conflictResolutionPolicy, new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            if (error != null) {
                                MidaLor.getProgress().dismiss();
                                callSafely(TAG, listener, error);
                            } else {
                                MidaLor.getProgress().dismiss();
                                callSafely(TAG, createPostConnectAction(pluginName, false, listener), null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnectFrom(String pluginName, RaveCompletionListener listener) {
        // A public disconnect also logs the user out of the plugin itself.
        assertInitialized();
        disconnectFromInternal(pluginName, true, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean lastKnownReadinessOf(String pluginName) {
        assertSystemStarted();
        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        // An unknown plugin reads as not ready instead of raising an error.
        return plugin != null && plugin.getLastKnownReadiness();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkReadinessOf(String pluginName, RaveReadinessListener listener) {
        assertSystemStarted();
        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            // An unknown plugin is reported as not ready together with an error. Otherwise the
            // plugin answers the listener itself.
            callSafely(TAG, false, listener, new RaveException("No connect plugin registered by name " + pluginName));
        } else {
            plugin.checkReadiness(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCurrentTokenFrom(String pluginName, RaveConnectPlugin.RaveTokenType type) {
        assertInitialized();
        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        // Null for an unknown plugin, the same value as a plugin holding no token.
        if (plugin == null) {
            return null;
        }
        return plugin.getCurrentToken(type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCurrentTokenFrom(String pluginName) {
        assertInitialized();
        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            return null;
        }
        return plugin.getCurrentToken();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void useTokenForRaveUpgradeWith(String pluginName, String rToken) {
        // Stored in the plugin host without any init or session check.
        pluginHost.putUpgradeToken(pluginName, rToken);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logOut(final RaveCompletionListener listener) {
        // Not logged in gives an error through the listener. Online, the session is first deleted
        // on the server, then plugin logout and cache clearing follow. Offline, only the local
        // steps run.
        assertSystemStarted();
        if (!MidaLor.isLoggedIn()) {
            callSafely(TAG, listener, new RaveException("Not logged in"));
            return;
        }
        boolean isNetworkAvailable = MidaLor.isNetworkAvailable();
        // willLogOut is called before the delete request so the login system knows a logout is
        // under way.
        if (isNetworkAvailable) {
            loginSystem.willLogOut();
            restAPI.deleteSession(new RaveCompletionListener() {
    
                @Override
                public void onComplete(RaveException error) {
                    // With a listener, local logout waits for the server delete and runs whether
                    // or not the delete failed, because the error is not checked.
                    if (listener != null) {
                        pluginHost.logOut();
                        loginSystem.logOutAndClearCache(listener);
                    }
                }
            });
        }
        // Without a listener, or with no network, local logout runs at once. With no listener
        // online, the delete request is still sent but its result is not used.
        if (listener == null || !isNetworkAvailable) {
            pluginHost.logOut();
            loginSystem.logOutAndClearCache(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetchConnectStateOf(String pluginName, final RaveConnectStateListener listener) {
        // Unknown plugin: the listener gets false, null and an error. On success, server user data
        // is saved, and then the connection flag and third-party user ID are reported.
        assertInitialized();
        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            callSafely(TAG, false, null, listener, new RaveException("No connect plugin registered by name " + pluginName));
        } else {
            restAPI.fetchConnectStateOf(plugin, new RaveAuthRESTAPI.AuthConnectStateListener() {

                @Override
                public void onComplete(User userData, Collection<String> tokens, RaveConnectPlugin.ConnectState state, RaveException error) {
                    if (error != null) {
                        callSafely(TAG, false, null, listener, error);
                    } else {
                        // The last argument is true for plugins with a third-party source.
                        saveToCurrentUser(userData, tokens, plugin.getThirdPartySource() != null);
                        callSafely(TAG, state.isConnected, state.userId, listener, null);
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fetchThirdPartyInfo(String thirdPartySource, RaveConnectStateListener listener) {
        assertInitialized();
        // The first plugin whose third-party source equals the key wins. thirdPartySource must be
        // non-null, because equals is called on it.
        for (RaveConnectPlugin plugin : pluginHost.getPlugins()) {
            if (thirdPartySource.equals(plugin.getThirdPartySource())) {
                fetchConnectStateOf(plugin.getKeyName(), listener);
                return;
            }
        }
        // Reached only when no registered plugin matches.
        callSafely(TAG, false, null, listener, new RaveException("No connect plugin found for third party key " + thirdPartySource));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mergeAccountWith(String pluginKeyName, RaveCompletionListener listener) {
        mergeAccountWith(pluginKeyName, null, listener);
    }

    /**
     * Merges the current account into the plugin's account, handling a second-factor challenge by
     * retrying. Then it drops the current session and logs in again with the same plugin to get a
     * session for the merged account.
     */
    public void mergeAccountWith(final String pluginKeyName, final String otp, final RaveCompletionListener listener) {
        assertInitialized();

        // The network check comes first, so offline callers get RaveNoNetworkException even for
        // unknown plugins.
        if (!MidaLor.isNetworkAvailable()) {
            callSafely(TAG, listener, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
            return;
        }

        final RaveConnectPlugin lp = this.pluginHost.getPlugin(pluginKeyName);
        if (lp == null) {
            callSafely(TAG, listener, new RaveException("Login provider [" + pluginKeyName + "] not registered"));
            return;
        }

        // Merging needs both the auth key and the auth dictionary, because the server request is
        // built from them.
        if (lp.getRaveAuthKey() == null || lp.getRaveAuthDictionary() == null) {
            RaveException ex = new RaveException("Login provider [" + pluginKeyName + "] does not support merge");
            callSafely(TAG, listener, ex);
            return;
        }

        this.restAPI.mergeAccountWith(lp, otp, new RaveAuthRESTAPI.AuthMergeListener() {

            @Override
            public void onComplete(String uuid, RaveException error) {
                if (error != null) {
                    // Error 207 presents the two-factor challenge. Its token is stored as
                    // lastUsedToken and the whole merge is retried with it as the one-time
                    // password, so the listener sees only the retry's result.
                    if (error.getErrorCode() == 207) {
                        MidaLor.twoFactorAuthenticationManager.getChallengePolicy().onPresentChallenge(new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener() {

                            @Override
                            public void onComplete(String token) {
                                RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = token;
                                RaveAuthenticationManagerImpl.this.mergeAccountWith(pluginKeyName, token, listener);
                            }
                        });
                    } else {
                        callSafely(TAG, listener, error);
                    }
                } else {
                    RaveLog.d(TAG, "Successfully merged into user " + uuid);
                    // The old session is dropped and the cache cleared before logging in, so
                    // loginWith starts without a session and goes to session creation.
                    loginSystem.onSIDDeleted(null);
                    loginSystem.clearCache(true);
                    // The backup is taken before loginWith, so the plugin token groups as they are
                    // now can be restored after the login, whatever its result.
                    final Map tokenGroupsBackup = getPluginPersistenceManager().getTokenGroupsBackup();
                    loginWith(lp.getKeyName(), otp, new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            // Tokens are restored before the listener runs. The app-data key
                            // status is refreshed after it.
                            getPluginPersistenceManager().restoreTokenGroupsFromBackup(tokenGroupsBackup);
                            callSafely(TAG, listener, error);
                            ((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Catches and logs anything the listener throws, so a failing callback does not unwind into
     * the caller, for example a network response handler.
     */
    protected void callSafely(String tag, boolean isReady, RaveReadinessListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(isReady, error);
            } catch (Throwable th) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), th);
            }
        }
    }

    protected void callSafely(String tag, boolean isConnected, String userId, RaveConnectStateListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(isConnected, userId, error);
            } catch (Throwable th) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), th);
            }
        }
    }

    /**
     * The returned listener ignores its error argument, and callers start it with null. Order:
     * welcome toast, LOGGED_IN through the global manager, readiness check, then in the readiness
     * callback the listener, the cache policy's login hook and a friends sync.
     */
    public RaveCompletionListener createPostLoginAction(final String pluginKeyName, final boolean newUser, final RaveCompletionListener listener) {
        return new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                RaveToast.showWelcomeToast(getContext(), newUser);

                ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

                // The readiness result and error are not used. The check only delays the listener
                // until the plugin has answered.
                checkReadinessOf(pluginKeyName, new RaveReadinessListener() {

                    @Override
                    public void onComplete(boolean isPluginReady, RaveException error) {
                        callSafely(TAG, listener, null);
                        MidaLor.getManager().getCachePolicy().onLogin();
                        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSync(pluginKeyName, true, null);
                    }
                });
            }

        };
    }

    /**
     * Passes an error straight to the listener. Without an error it shows the toast and checks
     * readiness, then notifies the listener before firing LOGGED_IN (after, not before as in the
     * post-login action) and starts a friends sync with an empty callback.
     */
    public RaveCompletionListener createPostConnectAction(final String pluginKeyName,
                                                          final boolean newUser,
                                                          final RaveCompletionListener listener) {
        return new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                // On error there is no toast, no readiness check and no status event.
                if (error != null) {
                    if (listener != null) {
                        listener.onComplete(error);
                    }
                    return;
                }

                RaveToast.showWelcomeToast(getContext(), newUser);

                checkReadinessOf(pluginKeyName, new RaveReadinessListener() {

                    @Override
                    public void onComplete(boolean isPluginReady, RaveException error) {
                        callSafely(TAG, listener, null);
                        // Fired after the listener has run, unlike createPostLoginAction.
                        fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);

                        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSync(pluginKeyName, true, new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException error) {
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    public void setDefaultConflictResolutionPolicy(RaveConflictResolutionPolicy defConflictPolicy) {
        // Null is accepted. The getter recreates a default, but connectTo reads the field directly
        // through getConflictResolutionPolicyFor, so a null default makes conflicts come back as
        // errors.
        this.defaultConflictResolutionPolicy = defConflictPolicy;
    }

    @Override
    public RaveConflictResolutionPolicy getDefaultConflictResolutionPolicy() {
        // Lazily recreated when it has been set to null. The new instance is stored, so later
        // connect lookups use it too.
        if (defaultConflictResolutionPolicy == null) {
            defaultConflictResolutionPolicy = createDefaultConflictResolutionPolicy();
        }
        return defaultConflictResolutionPolicy;
    }

    @Override
    public void setConflictResolutionPolicyFor(String pluginName, RaveConflictResolutionPolicy conflictPolicy) {
        // Storing null for a plugin restores the default fallback, because the lookup treats a
        // null entry like a missing one.
        conflictResolutionPolicies.put(pluginName, conflictPolicy);
    }

    @Override
    public void setDisconnectPolicyFor(String pluginName, RaveDisconnectPolicy policy) {
        disconnectPolicies.put(pluginName, policy);
    }

    @Override
    public void setDefaultDisconnectPolicy(RaveDisconnectPolicy policy) {
        // A null default makes disconnects of plugins without their own policy run without
        // confirmation.
        this.defaultDisconnectPolicy = policy;
    }

    @Override
    public void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy policy) {
    }

    @Override
    public void setInvalidTokenPolicyFor(String pluginName, RaveInvalidTokenPolicy policy) {
    }

    @Override
    public void setLoginStatusListener(RaveLoginStatusListener listener) {
        // Replaces any previous listener. Null stops notifications.
        this.loginStatusListener = listener;
    }

    @Override
    public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus loginStatus, RaveException error) {
        RaveLog.d(TAG, "Firing login status " + loginStatus);
        if (this.loginStatusListener != null) {
            this.loginStatusListener.onLoginStatusChanged(loginStatus, error);
        }
    }

    @Override
    public void setDefaultTokenImportPolicy(RaveTokenImportPolicy policy) {
        // A null default makes getTokenImportPolicyFor return null for plugins without their own
        // policy.
        this.defaultTokenImportPolicy = policy;
    }

    @Override
    public void setTokenImportPolicyFor(String pluginName, RaveTokenImportPolicy importPolicy) {
        tokenImportPolicies.put(pluginName, importPolicy);
    }

    @Override
    public void setMergePolicy(RaveMergePolicy mergePolicy) {
        // Read by the default conflict policy when a plugin account already belongs to another
        // Rave account.
        this.mergePolicy = mergePolicy;
    }

    @Override
    public RaveMergePolicy getMergePolicy() {
        return this.mergePolicy;
    }

    @Override
    public void checkCrossAppLogin(RaveCompletionListener completionListener) {
        assertInitialized();
        this.loginSystem.checkCAL(completionListener);
    }

    @Override
    public RaveCALState getCALState() {
        assertInitialized();
        return this.loginSystem.getCALState();
    }

    @Override
    public void setCALOptOut(boolean optOut) {
        assertInitialized();
        this.loginSystem.setCALOptOut(optOut);
    }

    /**
     * A random UUID's 36 characters minus its 4 hyphens leave 32 hex digits.
     */
    public static String createUUID() {
        String uniqueID = UUID.randomUUID().toString();
        uniqueID = uniqueID.replace("-", "");
        return uniqueID;
    }

    /**
     * listener must be non-null, since it is called without a check.
     */
    @Override
    public void acquireToken(RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        String token = plugin.getCurrentToken();
        // A cached token counts as success immediately and synchronously, with no check of whether
        // it is still valid.
        if (token != null) {
            listener.onComplete(null);
        } else {
            // An exception thrown synchronously by getNewToken is wrapped and passed to the
            // listener. Errors from the plugin's own callback pass through as they are.
            try {
                plugin.getNewToken(listener);
            } catch (Exception ex) {
                listener.onComplete(new RaveException(ex));
            }
        }
    }

    /**
     * Connects the plugin account to the current session. Errors 442, 443 and 445 are conflicts
     * and are resolved by merging, by the conflict policy, or reported as they are. Any other
     * error and success both end at the final listener call.
     */
    void attemptConnect(final RaveConnectPlugin plugin, final boolean forceIfConflicted,  String otp,final RaveConflictResolutionPolicy conflictResolutionPolicy, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Attempting connect");
        // Plugins with no auth key and no third-party source have nothing to link on the server,
        // so they succeed locally.
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            RaveLog.d(TAG, "Plugin does not have Rave Auth Key or Third Party Source");
            callSafely(TAG, listener, null);
        } else {
            RaveLog.d(TAG, "Connecting via plugin");
            restAPI.connectViaPlugin(plugin, forceIfConflicted, otp, new RaveAuthRESTAPI.AuthConnectStateListener() {

                @Override
                public void onComplete(User userData, Collection<String> tokens, RaveConnectPlugin.ConnectState state, final RaveException error) {
                    if (error != null) {
                        // Only these three codes count as conflicts. When nobody is logged in, a
                        // conflict is reported unchanged.
                        if (error.getErrorCode() == 442 || error.getErrorCode() == 443 || error.getErrorCode() == 445) {
                            if (!MidaLor.isLoggedIn()) {
                                callSafely(TAG, listener, error);
                            } else {
                                // Code 445 maps to PluginAccountAlreadyInUse, while 442 and 443
                                // map to PluginAccountAlreadyAssociatedWithRaveAccount.
                                RaveConflictResolutionPolicy.ConflictType conflictType = error.getErrorCode() == 445 ? RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyInUse : RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount;
                                // Guests and personalized users with an associated conflict are
                                // merged directly, bypassing any conflict policy.
                                if (conflictType == RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount && (MidaLor.isLoggedInAsGuest() || MidaLor.isPersonalized())) { 
                                    mergeAccountWith(plugin.getKeyName(), otp, new RaveCompletionListener() {
                                        @Override
                                        public void onComplete(RaveException error) {
                                            // Error 459 from that merge is reported as success.
                                            if (error != null && error.getErrorCode() == 459) {
                                                callSafely(TAG, listener, null);
                                            } else {
                                                callSafely(TAG, listener, error);
                                            }
                                        }
                                    });
                                } else if (conflictResolutionPolicy == null) { // No conflict resolution policy set
                                    // With no policy the server's conflict error goes to the
                                    // listener unchanged.
                                    callSafely(TAG, listener, error);
                                } else { // Attempt to handle conflict
                                    try {
                                        conflictResolutionPolicy.onConnectConflict(plugin.getKeyName(), conflictType, error, new RaveConflictResolutionCallback() {

                                            @Override
                                            public void conflictHandlingComplete(Exception conflictError) {
                                                // If the policy fails, the plugin is logged out, so
                                                // its token does not stay behind for an unconnected
                                                // account. The policy's error is wrapped for the
                                                // listener.
                                                if (conflictError != null) {
                                                    plugin.logOut();
                                                }
                                                callSafely(TAG, listener, conflictError == null ? null : new RaveException(conflictError));
                                            }
                                        });
                                    } catch (Throwable th) {
                                        // A throwing policy is logged, and the listener gets a new
                                        // error built from the throwable's message.
                                        RaveLog.e(TAG, th.getLocalizedMessage(), th);
                                        callSafely(TAG, listener, new RaveException("There was an error handling the account conflict: " + th.getLocalizedMessage()));
                                    }
                                }
                            }
                            // Stops conflicts from also reaching the generic listener call below.
                            return;
                        }
                    } else {
                        RaveMetaUser currentUser = getMetaUser();
                        // User data is saved only when it belongs to the current Rave ID.
                        if ((userData.getUuid() != null && userData.getUuid().equals(currentUser.getRaveId()))) {
                            saveToCurrentUser(userData, tokens, plugin.getThirdPartySource() != null);
                        }
                    }
                    // Reached on success and on non-conflict errors, passing the server error or
                    // null.
                    callSafely(TAG, listener, error);
                }
            });
        }
    }

    public void attemptCreateSession(final String email, final String password, final RaveCompletionListener listener) {
        attemptCreateSession(email, password, null, listener);
    }

    /**
     * When the current user is logged in but not authenticated, the account is merged into the
     * email account first. A session is then created either way.
     */
    public void attemptCreateSession(final String email, final String password, String otp,final RaveCompletionListener listener) {
        // The flag is set by the merge callback and read later when the session ID arrives,
        // telling loginSystem whether a merge happened.
        final boolean[] mergedResult = new boolean[] { false };
        final RaveAuthRESTAPI.AuthSidListener sidListener = new RaveAuthRESTAPI.AuthSidListener() {

            @Override
            public void onComplete(String sid, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                } else {
                    loginSystem.onNewSID(sid, null, mergedResult[0], new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            // The welcome toast shows even if onNewSID failed, and it always
                            // treats the user as returning.
                            RaveToast.showWelcomeToast(getContext(), false);
                            callSafely(TAG, listener, error);
                        }
                    });
                }
            }
        };
        // See shouldMergeBeforeCreatingSession for when a merge is tried.
        if (shouldMergeBeforeCreatingSession()) {
            restAPI.mergePasswordAccountWith(email, password, otp,new RaveAuthRESTAPI.AuthMergeListener() {

                @Override
                public void onComplete(String uuid, RaveException error) {
                    if (error != null) {
                        // On 207 the second-factor challenge is presented, and its answer starts a
                        // new attempt with the token as the one-time password.
                        if (error.getErrorCode() == 207) {
                            MidaLor.twoFactorAuthenticationManager.getChallengePolicy().onPresentChallenge(new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener() {

                                @Override
                                public void onComplete(String token) {
                                    RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = token;
                                    RaveAuthenticationManagerImpl.this.attemptCreateSession(email, password, token, listener);
                                }
                            });
                            // No session is created on this pass. The retry started by the
                            // challenge creates it.
                            return;
                        }
                        // Any other merge error is only logged, and the session is created with
                        // mergedResult still false.
                        RaveLog.d(TAG, "Got an exception while trying to merge " + error.getMessage(), error);
                    } else {
                        RaveLog.d(TAG, "Merged into uuid " + uuid);
                        mergedResult[0] = true;
                    }
                    restAPI.createPasswordSession(email, password, otp, sidListener);
                }

            });
        } else {
            // Without a merge, no one-time password is sent.
            restAPI.createPasswordSession(email, password, null, sidListener);
        }
    }

    /**
     * The plugin counterpart of the password flow. Every merge error is only logged here, with no
     * second-factor retry, and the session request still goes out.
     */
    public void attemptCreateSession(final RaveConnectPlugin plugin, String otp,final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Attempting create session");
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            callSafely(TAG, listener, new RaveException("Can not create a session using plugin [" + plugin.getDisplayName() + "]"));
        } else {
            final boolean[] mergedResult = new boolean[] { false };
            final RaveAuthRESTAPI.AuthSidListener sidListener = new RaveAuthRESTAPI.AuthSidListener() {

                @Override
                public void onComplete(String sid, RaveException error) {
                    if (error != null) {
                        callSafely(TAG, listener, error);
                    } else {
                        loginSystem.onNewSID(sid, plugin.getKeyName(), mergedResult[0], new RaveCompletionListener() {

                            @Override
                            public void onComplete(RaveException error) {
                                callSafely(TAG, listener, error);
                            }
                        });
                    }
                }
            };
            // Same merge-first rule as the password flow.
            if (shouldMergeBeforeCreatingSession()) {
                restAPI.mergeAccountWith(plugin, otp,new RaveAuthRESTAPI.AuthMergeListener() {

                    @Override
                    public void onComplete(String uuid, RaveException error) {
                        if (error != null) {
                            RaveLog.d(TAG, "Got an exception while trying to merge " + error.getMessage(), error);
                        } else {
                            RaveLog.d(TAG, "Merged into uuid " + uuid);
                            mergedResult[0] = true;
                        }
                        restAPI.createSessionUsingConnectPlugin(plugin, otp,sidListener);
                    }
                });
            } else {
                restAPI.createSessionUsingConnectPlugin(plugin,otp, sidListener);
            }
        }
    }

    /**
     * True only with a session ID, a Rave ID and a state other than AUTHENTICATED. For example, an
     * anonymous user with a session gives true, an authenticated one false, and a user without a
     * session false.
     */
    private boolean shouldMergeBeforeCreatingSession() {
        RaveMetaUser user = getMetaUser();
        String raveId = user.getRaveId();
        boolean isImplicitlyLoggedIn = user.getState() != RaveUser.RaveUserState.AUTHENTICATED;
        boolean isLoggedIn = user.getSid() != null;
        return isLoggedIn && raveId != null && isImplicitlyLoggedIn;
    }

    /**
     * Local-only plugins cannot register and get an error. Otherwise the new user is saved and a
     * session created in doPostRegister.
     */
    public void attemptRegisterNewUser(final RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            callSafely(TAG, listener, new RaveException("Can not register a user using plugin [" + plugin.getDisplayName() + "]"));
        } else {
            restAPI.registerUsingConnectPlugin(plugin, new RaveAuthRESTAPI.AuthUserListener() {

                @Override
                public void onComplete(final User userData, final RaveException error) {
                    if (error != null) {
                        callSafely(TAG, listener, error);
                    } else {
                        doPostRegister(userData, plugin.getKeyName(), listener);
                    }
                }
            });
        }
    }

    /**
     * Saves the registered user before asking for a session with its uuid. The session is reported
     * to loginSystem as unmerged.
     */
    private void doPostRegister(final User userData, final String pluginKeyName, final RaveCompletionListener listener) {
        saveToCurrentUser(userData, null, true);
        restAPI.createSession(null, userData.getUuid(), new RaveAuthRESTAPI.AuthSidListener() {

            @Override
            public void onComplete(String sid, RaveException error) {
                if (error != null) {
                    callSafely(TAG, listener, error);
                } else {
                    loginSystem.onNewSID(sid, pluginKeyName, false, new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            callSafely(TAG, listener, error);
                        }
                    });
                }
            }
        });
    };

    /**
     * Requires a logged-in user. Local-only plugins just log out locally. Server-linked plugins
     * ask the disconnect policy first, then unlink on the server.
     */
    void disconnectFromInternal(String pluginName, final boolean doLogoutInPlugin, final RaveCompletionListener listener) {
        if (!MidaLor.isLoggedIn()) {
            callSafely(TAG, listener, new RaveException("Not logged in"));
            return;
        }
        RaveLog.d(TAG, "disconnectFrom");
        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            callSafely(TAG, listener, new RaveException("No connect plugin registered by name " + pluginName));
        } else if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            // No server call and no policy for local-only plugins. The plugin is logged out even
            // when doLogoutInPlugin is false.
            plugin.logOut();
            callSafely(TAG, listener, null);
        } else {
            final RaveDisconnectPolicy disconnectPolicy = getDisconnectPolicyFor(pluginName);
            // The server disconnect is wrapped in a Runnable so the policy can approve it before
            // it runs, or it runs at once when there is no policy.
            Runnable disconnectAction = new Runnable() {

                @Override
                public void run() {
                    restAPI.disconnectViaPlugin(plugin, new RaveAuthRESTAPI.AuthConnectStateListener() {

                        @Override
                        public void onComplete(User userData, Collection<String> tokens, RaveConnectPlugin.ConnectState state, RaveException error) {
                            // Error 432 is treated as success: the plugin is still logged out and
                            // the listener gets null, but no user data is saved, because the error
                            // is non-null.
                            if (error != null && error.getErrorCode() != 432) {
                                callSafely(TAG, listener, error);
                            } else {
                                if (doLogoutInPlugin) {
                                    plugin.logOut();
                                }
                                // Only a clean response carries user data to save.
                                if (error == null) {
                                    saveToCurrentUser(userData, tokens, plugin.getThirdPartySource() != null);
                                }
                                callSafely(TAG, listener, null);
                            }
                        }
                    });
                }

            };
            // No policy, or a null default, means the disconnect proceeds without asking.
            if (disconnectPolicy == null) {
                disconnectAction.run();
            } else {
                disconnectPolicy.onDisconnect(pluginName, new RaveDisconnectResolutionCallback() {

                    @Override
                    public void finishDisconnectHandling(boolean shouldDisconnect, Exception error) {
                        // A policy error is wrapped. A refusal gives RaveCanceledException, and
                        // the server is not contacted.
                        if (error != null) {
                            callSafely(TAG, listener, new RaveException(error));
                        } else {
                            if (shouldDisconnect) {
                                disconnectAction.run();
                            } else {
                                callSafely(TAG, listener, new RaveCanceledException("Canceled"));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A null entry falls back to the default field, which may itself be null.
     */
    private RaveConflictResolutionPolicy getConflictResolutionPolicyFor(String pluginName) {
        RaveConflictResolutionPolicy policy = conflictResolutionPolicies.get(pluginName);
        return policy == null ? defaultConflictResolutionPolicy : policy;
    }

    /**
     * listener must be non-null. The payload is {"app":{"uuid":appId}, authKey:{entries of the
     * plugin's auth dictionary}}. It is posted to /users/external_auth, and the reply's "user"
     * object becomes a merge user.
     */
    @Override
    public void fetchConflictUserInfo(RaveConnectPlugin plugin, final RaveConflictUserInfoListener listener) {
        final String pn = plugin.getRaveAuthKey();
        // An empty auth key is rejected the same way as a null one.
        if (pn == null || pn.length() <= 0) {
            listener.onComplete(null, new RaveException("Plugin " + plugin.getDisplayName() + " Doesn't support external user info"));
            return;
        }
        final Map<String, ?> map = plugin.getRaveAuthDictionary();
        final JSONObject jo = new JSONObject();
        try {

            String appUUID = RaveSettings.get(RaveSettings.General.ApplicationID);
            JSONObject appObj = new JSONObject();
            appObj.put("uuid", appUUID);
            jo.put("app", appObj);

            JSONObject authObj = new JSONObject();
            // A null auth dictionary throws here, and the catch below reports it through the
            // listener.
            for (String key : map.keySet()) {
                authObj.put(key, map.get(key));
            }
            jo.put(pn, authObj);

            RaveServerGateway.RaveJsonObjectRequest req = getServerGateway().createJSONPOSTRequest("/users/external_auth", jo, new RaveServerGateway.RaveServerJSONResponseHandler() {

                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    // A null response with no error reaches the listener as null user and null
                    // error.
                    if (error != null || response == null) {
                        listener.onComplete(null, error);
                        return;
                    }

                    // A reply without a "user" object is reported as an error.
                    JSONObject uo = response.optJSONObject("user");
                    if (uo != null) {
                        RaveJSONBackedMergeUser u = new RaveJSONBackedMergeUser(uo);
                        listener.onComplete(u, null);
                    } else {
                        listener.onComplete(null, new RaveException("Error fetching conflict user"));
                    }
                }
            });
            getServerGateway().queueRequest(req);

        } catch (Exception e) {
            // Any failure while building or queueing the request is printed and reported, so the
            // listener is still called.
            e.printStackTrace();
            listener.onComplete(null, new RaveException(e));
        }

    }

    /**
     * Default conflict handling. An associated conflict is resolved by the merge policy, by a
     * force-change dialog if settings allow it, or by an explanation dialog. An already-in-use
     * conflict offers to move the association.
     */
    private RaveConflictResolutionPolicy createDefaultConflictResolutionPolicy() {
        return new RaveConflictResolutionPolicy() {

            @Override
            public void onConnectConflict(final String pluginName, ConflictType conflictType, final RaveException error, final RaveConflictResolutionCallback callback) {
                // With nobody logged in, the original error is returned to the callback unhandled.
                if (!MidaLor.isLoggedIn() && callback != null) {
                    callback.conflictHandlingComplete(error);
                    return;
                }

                // The progress display is dismissed first because every branch below shows UI of
                // its own.
                if (conflictType == ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount) {
                    MidaLor.getProgress().dismiss();
                    // With a merge policy, the conflicting user's info is fetched for it to
                    // decide. Declining returns the original error.
                    if (mergePolicy != null) {
                        fetchConflictUserInfo((RaveConnectPlugin) getConnectPlugin(pluginName), new RaveConflictUserInfoListener() {
                            @Override
                            public void onComplete(RaveMergeUser mergeUser, RaveException mergeError) {
                                if (mergeUser != null) {
                                    mergePolicy.makeUserMergeDecision(mergeUser, new RaveMergePolicy.RaveMergeDecisionListener() {
                                        @Override
                                        public void mergeDecision(boolean doMerge) {
                                            if (doMerge) {
                                                mergeAccountWith(pluginName, new RaveCompletionListener() {

                                                    @Override
                                                    public void onComplete(RaveException mergeThrowable) {
                                                        // Merge error 459 counts as a resolved conflict.
                                                        if (mergeThrowable != null && mergeThrowable.getErrorCode() == 459) {
                                                            if (callback != null) {
                                                                callback.conflictHandlingComplete(null);
                                                                return;
                                                            }
                                                        }
                                                        if (callback != null) {
                                                            callback.conflictHandlingComplete(mergeThrowable);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // A declined merge returns the server's conflict
                                                // error to the callback.
                                                if (callback != null) {
                                                    callback.conflictHandlingComplete(error);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.conflictHandlingComplete(mergeError);
                                    }
                                }
                            }
                        });
                    } else if (RaveSettings.getAsBoolean(RaveSettings.General.AllowForceDisconnect)) {
                        // With no merge policy and force disconnect allowed, the user may move the
                        // plugin account to the current Rave account.
                        forceUserConnection(pluginHost.getPlugin(pluginName), new RaveCompletionListener() {

                            @Override
                            public void onComplete(RaveException throwable) {
                                if (callback != null) {
                                    callback.conflictHandlingComplete(throwable);
                                }
                            }
                        });
                    } else {
                        // Otherwise the user is only told why, and the flow ends canceled.
                        showForceDisconnectIsNotAllowedDialog(pluginHost.getPlugin(pluginName), new RaveCompletionListener() {

                            @Override
                            public void onComplete(RaveException throwable) {
                                if (callback != null) {
                                    callback.conflictHandlingComplete(throwable);
                                }
                            }
                        });
                    }
                } else {// Already associated with another plugin account
                    // For an in-use conflict, the user is offered to change the association.
                    disassociateRaveConnection(pluginHost.getPlugin(pluginName), new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException throwable) {
                            if (callback != null) {
                                callback.conflictHandlingComplete(throwable);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Runs on the UI thread: it records the current activity, logs out of the plugin, asks for
     * confirmation, and reconnects through connectTo if the same activity is still current. A
     * declined confirmation ends with RaveCanceledException.
     */
    private void disassociateRaveConnection(final RaveConnectPlugin plugin, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Showing disassociation conflict dialog");

        // getCurrentActivity is used to schedule the work, and getSafeCurrentActivity is checked
        // inside the Runnable.
        MidaLor.getManager().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Read before the plugin logout so the confirmation text is ready for the dialog.
                final CharSequence changeAssociation = getLocalizedString("RSAccountChangeAssociation");

                final Activity activityAtTimeOfThisCall = MidaLor.getSafeCurrentActivity();
                if (activityAtTimeOfThisCall == null) {
                    if (listener != null) {
                        listener.onComplete(new RaveException("There is no current activity"));
                    }
                    return;
                }
                // The plugin is logged out before asking, so the reconnect below must get a fresh
                // token.
                MidaLor.getManager().logOutOfPlugin(plugin.getKeyName(), new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        if (error != null) {
                            if (listener != null) {
                                listener.onComplete(new RaveException(error));
                            }
                            return;
                        }
                        // The confirmation dialog opens only after the plugin logout has
                        // succeeded.
                        MidaLor.getMessageDisplay().showConfirmationMessage(getLocalizedString("Disconnect"), changeAssociation, new RaveMessageDisplay.ConfirmHandler() {

                            @Override
                            public void onConfirm(boolean confirmed) {
                                if (confirmed) {
                                    // The activity is checked again because the dialog may outlive
                                    // it. A missing or different activity ends with an error
                                    // instead of reconnecting.
                                    final Activity currentActivity = MidaLor.getSafeCurrentActivity();
                                    if (currentActivity == null) {
                                        if (listener != null) {
                                            listener.onComplete(new RaveException("There is no current activity"));
                                        }
                                        return;
                                    } else if (currentActivity != activityAtTimeOfThisCall) {
                                        if (listener != null) {
                                            listener.onComplete(new RaveException(
                                                    "The current activity is different from the activity when the plugin was first initialized."));
                                        }
                                        return;
                                    }
                                    // A normal connectTo uses the plugin's conflict policy again,
                                    // so a repeated conflict goes through the same handling.
                                    connectTo(plugin.getKeyName(), new RaveCompletionListener() {

                                        @Override
                                        public void onComplete(final RaveException throwable) {
                                            if (listener != null) {
                                                listener.onComplete(throwable);
                                            }
                                        }
                                    });
                                } else {
                                    listener.onComplete(new RaveCanceledException("Cancelled due to account conflict"));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Button 0 forces the connection through forceConnectTo. Button 1 logs out of the plugin and
     * reports success with no error, so declining counts as handled. Any other index calls
     * nothing.
     */
    private void forceUserConnection(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Showing force conflict dialog");
        MidaLor.getMessageDisplay().showPositiveNegativeMessage(getLocalizedString("Account conflict"),
                String.format(getLocalizedString("RSAccountChangeAssociation").toString(), getLocalizedString(provider.getDisplayName())),
                new CharSequence[] { getLocalizedString("Change"), getLocalizedString("Cancel") }, new RaveMessageDisplay.ResponseHandler() {

                    @Override
                    public void onResponse(int which) {
                        // Indices follow the order of the labels array: Change first, then Cancel.
                        if (which == 0) { // Change
                            forceConnectTo(provider.getKeyName(), listener);
                        } else if (which == 1) { // Cancel
                            provider.logOut();
                            callSafely(TAG, listener, null);
                        }
                    }
                });
    }

    /**
     * Either answer to this dialog logs out of the plugin and ends with RaveCanceledException,
     * because the user has no option to force.
     */
    private void showForceDisconnectIsNotAllowedDialog(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        String platformName = getLocalizedString(provider.getDisplayName()).toString();
        // The localized platform name fills all three format slots of the message.
        String message = String.format(getLocalizedString("RSAccountAlreadyConnectedToAnotherRaveAccount").toString(), platformName, platformName, platformName);
        MidaLor.getMessageDisplay().showConfirmationMessage(getLocalizedString("Account conflict"), message, new RaveMessageDisplay.ConfirmHandler() {
            @Override
            public void onConfirm(boolean confirmed) {
                // The confirmed flag is not read.
                provider.logOut();
                listener.onComplete(new RaveCanceledException("Cancelled due to account conflict"));
            }
        });
    }
    
    /**
     * Resolves keys through the asset context against the current activity.
     */
    CharSequence getLocalizedString(CharSequence key) {
        return RaveAssetsContext.getInstance().getString(MidaLor.getManager().getCurrentActivity(), key);
    }

    RaveDisconnectPolicy getDisconnectPolicyFor(String pluginName) {
        // A null entry falls back to the default, which may itself be null.
        RaveDisconnectPolicy policy = disconnectPolicies.get(pluginName);
        return policy == null ? defaultDisconnectPolicy : policy;
    }

    /**
     * Approves every disconnect synchronously, so the server call starts inside onDisconnect.
     */
    private RaveDisconnectPolicy createDefaultDisconnectPolicy() {
        return new RaveDisconnectPolicy() {

            @Override
            public void onDisconnect(String pluginName, RaveDisconnectResolutionCallback callback) {
                callback.finishDisconnectHandling(true, null);
            }
        };
    }

    /**
     * May return null when the default has been set to null and the plugin has none of its own.
     */
    public RaveTokenImportPolicy getTokenImportPolicyFor(String pluginName) {
        RaveTokenImportPolicy policy = tokenImportPolicies.get(pluginName);
        return policy == null ? defaultTokenImportPolicy : policy;
    }

    /**
     * Imports a token unless the user is both logged in and authenticated. After import it logs in
     * when logged out, and otherwise connects.
     */
    private RaveTokenImportPolicy createDefaultTokenImportPolicy() {
        return new RaveTokenImportPolicy() {

            @Override
            public boolean shouldImportToken(String pluginName) {
                // Reduces to "not (logged in and authenticated)": logged out gives true, logged in
                // but not authenticated gives true, and authenticated gives false.
                return !MidaLor.isLoggedIn() || (MidaLor.isLoggedIn() && !MidaLor.isAuthenticated());
            }

            @Override
            public void performPostImportAction(String pluginName, RaveCompletionListener completionListener) {
                if (!MidaLor.isLoggedIn()) {
                    RaveAuthenticationManagerImpl.this.loginWith(pluginName, completionListener);
                } else {
                    // The null conflict policy makes attemptConnect report conflicts as errors,
                    // except for the guest or personalized merge case.
                    RaveAuthenticationManagerImpl.this.connectTo(pluginName, null, completionListener);
                }
            }
        };
    }

    /**
     * Wraps the "user" object from the external-auth reply so the merge policy can read it as a
     * user.
     */
    private static class RaveJSONBackedMergeUser extends RaveJSONBackedUser implements RaveMergeUser {

        RaveJSONBackedMergeUser(JSONObject json) {
            super(json);
        }

        @Override
        public String getSelectedAppDataKey() {
            // Read from the server's user JSON under the key selected_app_save_key.
            return this.userData.optString("selected_app_save_key");
        }
    }

}
