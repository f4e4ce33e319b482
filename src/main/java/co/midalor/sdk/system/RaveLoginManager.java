/*
 * Runs the SDK login lifecycle. On init it reads the cached identity (SID, username, RaveID,
 * anonymous flag, display name) from SharedPreferences and lets login providers try auto-login. It
 * then checks cross-app login data and either reuses the session, creates one, registers an
 * anonymous user, or builds an offline user to register later. Results arrive through the callback
 * from setupSessionCallback: sign-up leads to createSession, and createSession leads to
 * updateAccount, which fetches the user, refreshes the cache and reports login status. The
 * isInitializing, isInitialized and isOfflinePending flags are shared by these callbacks and
 * control re-entry into onRaveInit.
 */
package co.midalor.sdk.system;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.sdk.system.dao.Leaderboard;
import co.midalor.sdk.system.dao.User;
import co.midalor.sdk.system.net.GGServiceManager;
import co.midalor.sdk.system.net.action.v2.auth.AuthApiController;
import co.midalor.sdk.system.net.action.v2.auth.pojo.PostRegisterResponseEntity;
import co.midalor.sdk.system.net.action.v2.enums.UserKind;
import co.midalor.sdk.system.net.action.v2.users.pojo.ContainerForUserEntity;
import co.midalor.sdk.util.PhoneBookContactsHelper;
import co.midalor.util.logger.RaveLog;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds per-instance login state in memory and persists identity in two private SharedPreferences
 * files, one for the identity keys and one for provider tokens.
 */
public class RaveLoginManager {
	private static final String TAG = "RaveLoginManager";
	
	private static final String SHARED_PREFERENCES_NAME = "RaveLoginManager";
	/**
	 * Tokens go in their own file so they can be cleared with the identity file or kept apart from
	 * it, as resetForNewUser does for preserved keys.
	 */
	private static final String SHARED_PREFERENCES_TOKENS = SHARED_PREFERENCES_NAME + ".Tokens";
	private static final String SHARED_PREF_KEY_SID = "co.midalor.sdk.sid";
	private static final String SHARED_PREF_KEY_USERNAME = "co.midalor.sdk.username";
	private static final String SHARED_PREF_KEY_RAVEID = "co.midalor.sdk.raveid";
	private static final String SHARED_PREF_KEY_IS_ANON = "co.midalor.sdk.isanon";
	private static final String SHARED_PREF_KEY_IS_LOGGED_OUT = "co.midalor.sdk.isloggedout";
	private static final String SHARED_PREF_KEY_TOKEN_CACHE = "co.midalor.sdk.tokencache";
	private static final String SHARED_PREF_KEY_DISPLAYNAME = "co.midalor.sdk.displayname";
	
	/**
	 * Usernames whose session creation returned 401. They are skipped by the cross-app checks so
	 * the same rejected name is not retried in a loop. The set is only in memory and lasts as long
	 * as this instance.
	 */
	private HashSet<String> badUsernames;
	
	/**
	 * Limits welcome toasts to one per cache lifetime. updateAccount sets it after a toast and
	 * clearCache resets it.
	 */
	private boolean wasWelcomeBackToastShown;
	
	/**
	 * In-memory copy of the token file, filled by loadCachedTokens during onRaveInit. Until that
	 * runs, getCachedToken sees only tokens cached since construction.
	 */
	private Map<String, String> tokens;
	/**
	 * Token ids whose values survive resetForNewUser. The empty default means a user switch drops
	 * every token.
	 */
	private String[] preserveTokenKeys;

	private Context context;
	private boolean isInitialized;
	private boolean isInitializing;
	/**
	 * True while an offline-built user still has to be registered or given a session.
	 * isSessionActive counts it as a session, and actionSuccess or actionFailed clears it.
	 */
	private boolean isOfflinePending;
	
	RaveLoginStatusListener loginStatusListener;
	/**
	 * Last status reported to the listener. safeLoginStatusChanged compares against it to suppress
	 * repeated notifications.
	 */
	private RaveLoginStatusListener.RaveLoginStatus currentLoginState;

	public void setLoginStatusListener(RaveLoginStatusListener loginListener) {
		loginStatusListener = loginListener;
	}

	private RaveCrossAppLoginManager calManager;

	/**
	 * Set once initLogin has run. Until then onNetworkAvailable does nothing, because there is no
	 * deferred login to resume.
	 */
	private boolean didRaveAttemptInitialization;

	/**
	 * Listener parked by the offline branch of initLogin when nothing could be done.
	 * onNetworkAvailable takes it exactly once and hands it to the retried init.
	 */
	private RaveCompletionListener pendingCompletionListener;
	
	public RaveLoginManager(Context context) {
		this.context = context;
		tokens = new HashMap<String, String>();
		preserveTokenKeys = new String[0];
		isInitialized = false;
		isInitializing = false;
		isOfflinePending = false;
		
		this.calManager = new RaveCrossAppLoginManager(context);
		
		badUsernames = new HashSet<String>();
		currentLoginState = RaveLoginStatusListener.RaveLoginStatus.NONE;
		
		// Restore a cached SID right away. This doesn't create a session, so onRaveInit
		// still runs the full login flow.
		String sid = getCachedSID();
		// Only the API controller gets the SID here; isInitialized stays false, so the first
		// onRaveInit still runs initLogin in full.
		if (sid != null) {
			RaveLog.d(TAG, "SID is cached");
			MidaLor.getManager().getMediator().getApiController(AuthApiController.class).setSID(sid);
		}
	}
	
	public void onNetworkAvailable() {
		if (didRaveAttemptInitialization) {
			// The field is cleared before the call so that a second network event cannot deliver
			// the same listener twice.
			RaveCompletionListener listener = pendingCompletionListener;
			pendingCompletionListener = null;
			
			// showWelcome is false because this resumes an init that was already started, not a
			// fresh app launch.
			this.onRaveInit(false, listener);
		} else {
			RaveLog.d(TAG, "Rave not yet initialized - ignoring");			
		}
	}
	
	public void onRaveInit(final RaveCompletionListener listener) {
		onRaveInit(true, listener);
	}
	
	/**
	 * Synchronized so that two callers cannot both pass the isInitializing and isInitialized
	 * checks and start parallel logins. The callbacks that finish the login run later, outside
	 * this lock.
	 */
	public synchronized void onRaveInit(final boolean showWelcome, final RaveCompletionListener listener) {
		// If we're currently initializing then report completion right away
		if (this.isInitializing) {
			RaveLog.d(TAG, "Already initializing.");
			// A concurrent caller gets a null-error completion at once; it does not wait for the
			// running login to finish.
			safeListenerCallback(listener, null);
			return;
		}
		
		// If we've already initialized return immediately
		if (this.isInitialized) {
			RaveLog.d(TAG, "Already initialized.");

			// Try to log in with any providers that are currently available. If that attempt succeeds 
			// then we can skip the rest of this method and log in to Rave with the SID or username
			// from that provider's user. If we've got no attempts available then we'll just continue
			// like we've always done.
			boolean shouldAttemptProviderAutoLogin = getCachedSID() == null || (getCachedSID() != null && getCachedIsAnon());
			// Java binds && tighter than ||, so this reads (providers can auto-login AND (no SID
			// or anonymous)) OR an offline user is pending, and in every case only with network.
			// Example: initialized, anonymous with a SID, one provider willing, online: the
			// provider attempt runs.
			if ((areLoginProviderAttemptsAvailable() && shouldAttemptProviderAutoLogin || isOfflinePending)
				&& MidaLor.isNetworkAvailable(context)) {
				attemptLoginProviderAutoLogin(new RaveCompletionListener() {

					@Override
					public void onComplete(RaveException e) {
						// The re-run happens only if provider auto-login left no SID cached.
						// Otherwise the existing session stands and the listener completes
						// immediately.
						if (getCachedSID() == null) {
							// Credential data from cross app login or an anonymous user
				    		RaveCrossAppLoginManager.CALResult calData = calManager.update(getCachedUserName(), getCachedRaveID(), getCachedIsAnon());

				    		if (calData.username != null) {
				    			// If the CAL result has a valid username then create a new session using that data
								setupSessionCallback(listener);
								MidaLor.getManager().getAuthManager().createSession(null, calData.username, calData.uuid, RaveSettings.get("RaveApplicationID"));
				    		} else {
				    			// If the CAL result has no username then we'll create a new anonymous user
				    			registerPendingAnonUser(listener);
				    		}
						} else {
							safeListenerCallback(listener, null);
						}
					}
				});
				return;
			} else {
				safeListenerCallback(listener, null);
				return;
			}
		}
		
		RaveLog.d(TAG, "onRaveInit");
		
		// The token cache is loaded only on the first-init path. An already-initialized instance
		// keeps its in-memory tokens.
		loadCachedTokens();
		
		// First give the providers a try as they'll most likely succeed because they've already 
		// been authorized by the user. Once we've got providers trying to log in (possibly 
		// failing and asking the user to log in) we can kick off our login process.
		if (MidaLor.isNetworkAvailable(context)) {
			// Each provider's own outcome is ignored. initLogin runs once all providers have
			// reported, whether they succeeded or failed.
			attemptLoginProviderAutoLogin(new RaveCompletionListener() {
				@Override
				public void onComplete(RaveException exception) {
					initLogin(showWelcome, listener);
				}
			});
		} else {
			initLogin(showWelcome, listener);
		}
	}

	/**
	 * Returns true as soon as any registered provider reports it will try auto-login; with no
	 * providers it returns false.
	 */
	private boolean areLoginProviderAttemptsAvailable() {
		Collection<LoginProvider> loginProviders = MidaLor.authenticationManager.getLoginProviders();
		for (LoginProvider provider : loginProviders) {
			if (provider.willAttemptAutoLogin()) return true;
		}
		
		return false;
	}
	
	/**
	 * Calls onRaveInit on each provider and fires completionListener once, with null, after every
	 * provider has called back. Provider errors are not passed on. With no providers it completes
	 * synchronously.
	 */
	private void attemptLoginProviderAutoLogin(final RaveCompletionListener completionListener) {
		Collection<LoginProvider> loginProviders = MidaLor.authenticationManager.getLoginProviders();
		if (loginProviders.size() > 0) {
			// One slot per provider. The slot index follows iteration order of getLoginProviders,
			// so the second loop must see the providers in the same order and number.
			final Boolean[] done = new Boolean[loginProviders.size()];
			for (int i = 0; i < loginProviders.size(); i++) {
				done[i] = false;
			}

			int idx = -1;
			for (LoginProvider lp : MidaLor.authenticationManager.getLoginProviders()) {
				// lpIdx is captured per iteration so that each callback marks its own slot, not
				// the final index.
				final int lpIdx = ++idx;
				lp.onRaveInit(new RaveCompletionListener() {
					@Override
					public void onComplete(RaveException e) {
						// Providers may finish on different threads; locking the array makes the
						// check-all-done step atomic, so the last finisher is the one that fires.
						// Example with two providers: the first finish gives [true,false], no
						// call; the second gives [true,true] and the listener fires.
						synchronized (done) {
							done[lpIdx] = true;
							boolean allDone = true;
							for (int i = 0; i < loginProviders.size(); i++) {
								if (!done[i]) {
									allDone = false;
									break;
								}
							}

							if (allDone) {
								if (completionListener != null) completionListener.onComplete(null);
							}
						}
					}
				});
			}
			// The progress indicator is dismissed right after the attempts are started, not when
			// they complete.
			MidaLor.getProgress().dismiss();
		} else {
			if (completionListener != null) completionListener.onComplete(null);
		}
	}
	
	/**
	 * Decides the login path from cached identity and network state. Online it always attaches the
	 * session callback first, then chooses: register an anonymous user, create a session, refresh
	 * the account, or log in as guest. Offline it can only reuse a complete session or build a
	 * local user.
	 */
	public void initLogin(boolean showWelcome, final RaveCompletionListener listener) {
		String sid = getCachedSID();
		String username = getCachedUserName();
		String raveId = getCachedRaveID();
		// First login means nothing is cached and the user did not explicitly log out. After a
		// logout the cross-app data must not log the user back in silently.
		boolean isFirstLogin = sid == null && username == null && raveId == null && !isLoggedOut();
		// getCachedIsAnon defaults to true, so a device with no stored flag counts as anonymous
		// unless it is logged out.
		boolean isAnonymousLogin = getCachedIsAnon() && !isLoggedOut();
		boolean skipCALBecauseOfProviders = false;
		
		// We don't want to hit the CAL flow if we have no network but have login providers
		// that are attempting auto-login. That's because we're going to wait for them to
		// succeed and if they don't we'll try everything else once we have a network again.
		if (!MidaLor.isNetworkAvailable(this.context) && areLoginProviderAttemptsAvailable())
			skipCALBecauseOfProviders = true;
		
		// Cross-app data can replace a first-time or anonymous identity, for example when another
		// app on the device already holds a real account.
		if (!skipCALBecauseOfProviders && (isFirstLogin || isAnonymousLogin)) {
			// Credential data from cross app login or an anonymous user
			RaveCrossAppLoginManager.CALResult calData = calManager.update(username, raveId, isAnonymousLogin);
			// Make sure that if the username is one that we totally just got a "prompt user" error 
			// for then we don't do it again and again. The user'll let us know when they're finally 
			// ready.
			if (calData.needsNewSID && !badUsernames.contains(calData.username)) {
				// The new identity is written to the cache before the SID is dropped. The display
				// name is cleared so that updateAccount later counts the profile as incomplete and
				// refreshes it.
				raveId = calData.uuid;
				username = calData.username;
				cacheRaveID(raveId);
				cacheUserName(username);
				cacheIsAnon(calData.isAnonymous);
				cacheDisplayName(null);
				
				// Setting the local sid to null forces the online branch below to create a session
				// for the new username instead of reusing the old one.
				sid = null;
			}
		}
		
		String displayName = getCachedDisplayName();
		 
	    if (sid != null) {
	    	MidaLor.getManager().getMediator().getApiController(AuthApiController.class).setSID(sid);
	    }
	    
	    // Set before the offline branch so that a later onNetworkAvailable can resume this
	    // attempt.
	    didRaveAttemptInitialization = true;

		// If there's no Internet we're really only interested in existing sessions
		if (!MidaLor.isNetworkAvailable(context)) {
			// Offline reuse needs every field; a missing display name or an anonymous user falls
			// through to the offline-user paths.
			if (sid != null && username != null && raveId != null && displayName != null && !isAnonymousLogin) {
				// If we have a session stored and complete profile data then there's nothing to do right now
				if (showWelcome) {
					showWelcomeBackMessage( displayName );
				}
				onInitialized();
				safeListenerCallback(listener, null);
			} else {
				// Guest creation offline applies only when there is neither a session nor a
				// username. A cached RaveID means the offline anonymous profile reuses that id;
				// otherwise loginAsGuest makes a fresh one.
				if (sid == null && username == null && RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
					// If auto-guest login is enabled and there's no session then you're an anonymous
					// user, by default.
					if (raveId == null) {
						loginAsGuest(listener);
						isInitializing = false;
						return;
					}
					
					// No Internet connection but a RaveID is stored, so create an offline anonymous user with it
					createOfflineAnonUser(raveId, listener);
					// isOfflinePending keeps isSessionActive true and marks the user for
					// registration once a sign-up result arrives.
					RaveLog.d(TAG, "Offline Anonymous user still pending reg/session");
					isOfflinePending = true;					
					isInitializing = false;
					return;
				} else {
					// With no RaveID there is nothing to build an offline user from, so the
					// listener is parked in pendingCompletionListener until the network returns.
					if ((raveId == null || "".equals(raveId))) {
						// Nothing to go on while offline; wait for the network to come back
						RaveLog.d(TAG, "Offline user still pending session");
						isOfflinePending = true;
						
					} else {
						// A RaveID plus cached anonymous flag lets a local user be rebuilt; the
						// username may still be null here.
						createOfflineCALUser(raveId, username, getCachedIsAnon(), listener);
						isInitializing = false;
						return;
					}
				}
				pendingCompletionListener = listener;
				isInitializing = false;
			}
		
    	} else {
    		// There is an Internet connection, so log in with whatever credentials we have
    		isInitializing = true;
    		
    		// Logging in as a new user, so listen for the session setup.
        	setupSessionCallback(listener);
    		
        	// Branches are checked in order. Example: sid null, username "bob": the second branch
        	// creates a session. sid present, displayName null: the third branch refreshes the
        	// account. All null with guest login off: the listener completes with no user.
        	if (sid == null && username == null && raveId != null) {
        		// No session and no cross-app login username, but a raveId is stored: register an anonymous user with it
        		registerPendingAnonUser(listener);
        	} else if (sid == null && username != null) {
        		// No session but we do have a username.
        		RaveLog.d(TAG, "Creating session for username " + username);
        		MidaLor.getManager().getAuthManager().createSession(null, username, raveId, RaveSettings.get("RaveApplicationID"));
        	} else if (sid != null && (username == null || displayName == null)) {
        		// Fetch the user info in case cross app login data doesn't match our most recent session
        		RaveLog.d(TAG, "Have session but no username or displayName");
        		// isReturning is true because an existing session is being resumed, so a
        		// welcome-back toast can be shown.
        		updateAccount(true, true, null, showWelcome, listener);
        	} else if (sid == null && username == null) {
        		// I can't create a new anonymous user without an existing raveId stored away somewhere
        		// but I can log in as a guest if I want.
        		if (RaveSettings.getAsBoolean("RaveAutoGuestLogin")) {
        			RaveLog.d(TAG, "Automatically signing in as guest");
        			loginAsGuest(listener);
        		} else {
        			isInitializing = false;
        			safeListenerCallback(listener, null);
        		}
        	} else {
            	RaveLog.d(TAG, "Updating account");
            	// For good measure let's make sure our session is still valid by grabbing user data. 
            	updateAccount(true, true, null, showWelcome, listener);
        	}
    	}	
	}

	/**
	 * Re-reads cross-app data after init, for example when another app changed accounts. It only
	 * acts when the user is not logged out and either has no session and no username, or is
	 * anonymous.
	 */
	public void recheckCrossAppLogin() {
		RaveLog.d(TAG, "Checking for changes to cross app login data");
		if (this.isInitialized && !this.isLoggedOut()) {
			String sid = getCachedSID();
			String username = getCachedUserName();
			String raveId = getCachedRaveID();
			boolean isAnonymous = getCachedIsAnon();
			
			if ((sid == null && username == null) || isAnonymous) {
				RaveCrossAppLoginManager.CALResult calData = calManager.update(username, raveId, isAnonymous);

				// Ignore usernames that already failed during this session
				if (calData.username != null && !badUsernames.contains(calData.username))
					username = calData.username;
				
				// A new session is created only when the cross-app result asks for one and its
				// username has not already been rejected with 401. No listener is attached, so the
				// outcome only updates the cache and login status.
				if (calData.needsNewSID && !badUsernames.contains(calData.username)) {
					raveId = calData.uuid;
					
					setupSessionCallback(null);
					MidaLor.getManager().getAuthManager().createSession(null, username, raveId, RaveSettings.get("RaveApplicationID"));
				}
			}
		}
	}	
	
	/**
	 * The anonymous flag is cached before the request, so the welcome toasts stay suppressed while
	 * the guest is created.
	 */
	public void loginAsGuest(RaveCompletionListener listener) {
		RaveLog.d(TAG, "loginAsGuest()");
    	setupSessionCallback(listener);
    	cacheIsAnon(true);
		// Offline the guest is built locally with a new UUID and registered later; online the
		// server registers it, and the session callback chains on to createSession.
		if (MidaLor.isOfflineMode()) {
			// An offline guest gets a new profile each time.
	    	createOfflineAnonUser(RaveSessionManager.createUUID(), listener);
		} else {
			MidaLor.getManager().getAuthManager().registerNewAnonymousUser(RaveSessionManager.createUUID());
		}
	}
	
	/**
	 * Builds a local anonymous user with the given uuid after wiping the previous user's cache,
	 * and marks it pending. It completes the listener and initialization without a server call.
	 */
	private void createOfflineAnonUser(String uuid, RaveCompletionListener listener) {
		resetForNewUser();
		User user = new User();
		user.setUuid(uuid);
		
		user.setUsernameState("anonymous");
		user.setState("anonymous");
		
		RaveLog.d(TAG, "Created Offline Anonymous User: " + user.getUuid());
		
		cacheIsAnon(true);
		cacheRaveID( uuid );
		cacheUserName( null );
		cacheDisplayName( null );
		
		// Cross-app data is written only when the user has not logged out, so an explicit logout
		// is not undone for other apps.
		if (!isLoggedOut()) {
			calManager.save( user.getUsername(), user.getUuid(), true );
		}
		
		MidaLor.getManager().getMeManager().getCache().saveUser( UserKind.ACTIVE, user );
		this.isOfflinePending = true;
		
		safeListenerCallback(listener, null);
		onInitialized();
	}
	
	/**
	 * Like createOfflineAnonUser, but keeps the cached username and anonymous flag. It caches an
	 * empty display name, not null, so an offline init with this data does not rebuild the user
	 * again.
	 */
	private void createOfflineCALUser(String uuid, String username, boolean isAnonymous, RaveCompletionListener listener) {
		resetForNewUser();
		User user = new User();
		user.setUuid(uuid);
		
		if (isAnonymous) {
			user.setUsernameState("anonymous");
			user.setState("anonymous");
		} else {
			user.setUsernameState("unknown");
			
		}
		user.setDisplayName("");
		user.setUsername(username);
		
		cacheIsAnon(isAnonymous);
		cacheRaveID( uuid );
		cacheUserName( username );
		cacheDisplayName( "" );
		
		RaveLog.d(TAG, "Created Offline User: " + user.getUuid());
		
		MidaLor.getManager().getMeManager().getCache().saveUser( UserKind.ACTIVE, user );
		this.isOfflinePending = true;
		
		safeListenerCallback(listener, null);
		onInitialized();
	}
	
	/**
	 * Reuses the cached RaveID as the new anonymous user's uuid when present, so the same identity
	 * is registered on the server; otherwise a new UUID is generated.
	 */
	private void registerPendingAnonUser(RaveCompletionListener listener) {
		setupSessionCallback( listener );
		String uuid = getCachedRaveID();
		if (uuid == null) {
			uuid = RaveSessionManager.createUUID();
		}
		
		MidaLor.getManager().getAuthManager().registerNewAnonymousUser(uuid);
	}
	
	/**
	 * True with either a server SID or a pending offline user, so offline play counts as an active
	 * session.
	 */
	public boolean isSessionActive() {
		return MidaLor.getManager().getMediator().getApiController(AuthApiController.class).getSID() != null || this.isOfflinePending;
	}
	
	/**
	 * Installs the single session callback on the auth manager, replacing any earlier one. Callers
	 * therefore call this before each createSession or registerNewAnonymousUser whose result they
	 * need.
	 */
	protected void setupSessionCallback(final RaveCompletionListener listener) {
		RaveLog.d(TAG, "setupSessionCallback");
		MidaLor.getManager().getAuthManager().setSessionCallbackListener(new RaveSessionManager.SessionsOperationCallback() {
			
			@Override
			public boolean actionSuccess(RaveSessionManager.SessionState sessionState, Object result) {
				isOfflinePending = false;
				// Sign-up is the first of two steps: the new user is cached and a session is
				// requested at once, and that session's success comes back through this same
				// callback.
				if (sessionState == RaveSessionManager.SessionState.SIGN_UP && result instanceof PostRegisterResponseEntity) {
					PostRegisterResponseEntity response = (PostRegisterResponseEntity) result;
					User user = response.getData();
					RaveLog.d(TAG, "Created Rave User: " + user.getUsername());

					boolean isAnonymous = "anonymous".equals(user.getState());
					
					cacheIsAnon( isAnonymous );
					cacheUserName( user.getUsername() );
					cacheDisplayName( user.getDisplayName() );
					
					// Cross-app data is saved only if the user has not logged out.
					if (!isLoggedOut()) {
						calManager.save( user.getUsername(), user.getUuid(), isAnonymous );
					}
					
					// After signing up, create a session for the new user.
					MidaLor.getManager().getAuthManager().createSession(null, user.getUsername(), user.getUuid(), RaveSettings.get("RaveApplicationID"));
				} else if (sessionState == RaveSessionManager.SessionState.CREATE_SESSION) {
					RaveLog.d(TAG, "Session created");
					
					// Called with no keys, this empties preserveTokenKeys, so a later user switch
					// keeps no tokens.
					setPreserveTokensOnNewSession();
					
					// Fetch the user data; a welcome toast may be shown once it has been retrieved
					updateAccount(true, false, null, true, listener);
				}
				return false;
			}
			
			@Override
			public boolean actionFailed(RaveSessionManager.SessionState sessionState, String error, int code) {
				// A failed sign-up of an offline-built user can mean the uuid is already
				// registered. The user is looked up by that uuid and a session is created for it,
				// instead of reporting an error.
				if (isOfflinePending && sessionState == RaveSessionManager.SessionState.SIGN_UP) {
					isOfflinePending = false;
					String uuid = getCachedRaveID();
					if (uuid != null) {
						// The pending offline user's sign-up failed, so look up the user by its stored uuid
						MidaLor.getManager().getUsersManager().setOperationCallback(new IOperationManager.IOperationCallback() {
							
							@Override
							public void publishResult(int operationCode, Object resultObj) {
								isInitializing = false;
								// The result is cast without a type check, so the users manager
								// must deliver a ContainerForUserEntity for this operation.
								ContainerForUserEntity ue = (ContainerForUserEntity)resultObj;
								
									User user = ue.getUser();
									cacheUserName( user.getUsername() );
									cacheDisplayName( user.getDisplayName() );
									boolean isAnonymous = "anonymous".equals(user.getState());
									cacheIsAnon( isAnonymous );
									
									// Create a session for the fetched user.
									MidaLor.getManager().getAuthManager().createSession(null, user.getUsername(), user.getUuid(), RaveSettings.get("RaveApplicationID"));
								
							}
							
							@Override
							public void error(int errorCode, String error) {
								isInitializing = false;
								safeLoginStatusChanged(RaveLoginStatusListener.RaveLoginStatus.ERROR, false, RaveException.exception(error));
								safeListenerCallback(listener, RaveException.exception(error));
							}
						});
						// The callback is set before the lookup so that the result cannot arrive
						// before a handler exists.
						MidaLor.getManager().getUsersManager().getUsersByUuid(uuid);
					}
				} else {
					isOfflinePending = false;
					isInitializing = false;
					// 403 means the device ID is unknown to the server, so cross-app data is wiped
					// and the user is logged out. With automatic guest login enabled, that logout
					// goes on to create a guest.
					if (code == 403) {
						// The device ID is unknown, so the CAL data is reset.
						RaveLog.e(TAG, "Device ID is unknown, unable to perform cross-app login. Resetting CAL data" + error);
						calManager.clearCALData();
						logOutAndClearCache(listener);
					} else if (code == 401) {
						RaveLog.v(TAG, "Bad username " + getCachedUserName() + ", ignoring");
						// Skip this username for the rest of the session so the login doesn't loop.
						badUsernames.add(getCachedUserName());
						cacheUserName(null);
						onRaveInit(listener);
					} else {
						RaveLog.e(TAG, "Error - " + error);
						safeLoginStatusChanged(RaveLoginStatusListener.RaveLoginStatus.ERROR, false, RaveException.exception(error));
						safeListenerCallback(listener, RaveException.exception(error));
					}
				}
				// The flags are reset again after every branch, including the lookup path where
				// they could not be cleared earlier.
				isOfflinePending = false;
				isInitializing = false;
				return false;
			}
		});
	}
	
	/**
	 * Notifies the listener only when the status changes, unless stateChanged forces it. Example:
	 * LOGGED_IN twice in a row notifies once; a forced LOGGED_IN after a user switch notifies
	 * again. The cache policy hooks run on the same condition, and listener exceptions are logged,
	 * not thrown.
	 */
	protected void safeLoginStatusChanged(RaveLoginStatusListener.RaveLoginStatus status, boolean stateChanged, RaveException exception) {
		if (stateChanged || currentLoginState != status) {
			currentLoginState = status;

			if (status == RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN) MidaLor.getManager().getCachePolicy().onLogin();
			else if (status == RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT) MidaLor.getManager().getCachePolicy().onLogout();			
			
			if (loginStatusListener != null) {
				try {
					loginStatusListener.onLoginStatusChanged(status, exception);
				} catch (Throwable t) {
					RaveLog.e(TAG, "Error calling onLoginStatus for listener " + loginStatusListener.getClass().getName(), t);
				}
			}
		}
	}
	
	public void updateAccount(boolean isLoggedIn, boolean isReturning, IOperationManager.IOperationCallback listener) {
		// An online session confirmation overrides any offline errors
		this.isOfflinePending = false;
		// Delegates with welcome toasts enabled and no completion listener.
		this.updateAccount(isLoggedIn, isReturning, listener, true, null);
	}
	
	/**
	 * Installs a MeManager callback and then calls getMe. The result updates the cache, migrates
	 * anonymous scores when a user stops being anonymous, shows at most one welcome toast, reports
	 * LOGGED_IN, and finally completes both listeners and marks initialization done.
	 */
	public void updateAccount(final boolean isLoggedIn, final boolean isReturning, final IOperationManager.IOperationCallback listener, final boolean showWelcomeToast, final RaveCompletionListener compListener) {
		MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {
			
			@Override
			public void publishResult(int operationCode, Object result) {
				// Results that are not a User are ignored, so neither listener is called for them.
				if (result instanceof User) {
					User user = (User) result;
					String prevUUID = getCachedRaveID();
					boolean wasAnonymous = getCachedIsAnon();
					boolean isAnonymous = "anonymous".equals(user.getState());
					
					// The transfer runs before the cache is overwritten, while the scores stored
					// for the anonymous user are still in the cache.
					if (!isAnonymous && wasAnonymous) {
						handleAnonymousToLoggedInUserTransition(user.getUuid(), prevUUID);
					}
					
					// A change needs a previous id. Example: prev "A", new "B" resets the cache;
					// prev null (first login) does not.
					boolean uuidChanged = !user.getUuid().equals(prevUUID) && prevUUID != null;
					if (uuidChanged) {
						resetForNewUser();
						MidaLor.getManager().getMeManager().getCache().saveUser(UserKind.ACTIVE, user);
					} 
					
					cacheIsAnon(isAnonymous);
					
					cacheUserName(user.getUsername());
					cacheDisplayName(user.getDisplayName());
					cacheRaveID(user.getUuid());
					
					// Cross-app data is skipped only for an anonymous user after logout; a real
					// account is always shared.
					if (!isLoggedOut() || !isAnonymous) {
						calManager.save(user.getUsername(), user.getUuid(), isAnonymous);
					}
					
					// Returning sessions get the welcome-back toast, new logins the plain welcome.
					// Both need a non-anonymous user and the toast flag unset.
					if (!isAnonymous && isLoggedIn && isReturning && !wasWelcomeBackToastShown() && showWelcomeToast) {
						showWelcomeBackMessage(user.getDisplayName());
						setWasWelcomeBackToastShown(true);
					} else if (!isAnonymous && isLoggedIn && !wasWelcomeBackToastShown() && showWelcomeToast) {
						showWelcomeMessage(user.getDisplayName());
						setWasWelcomeBackToastShown(true);
					}
					
					// The status change is forced for an anonymous-to-registered switch or a new
					// uuid, so listeners hear of the new user even while already LOGGED_IN.
					if (isLoggedIn) {
						// Force the logged in status change if an anonymous user logged in or the user changed
						safeLoginStatusChanged(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, ((wasAnonymous && !isAnonymous) || uuidChanged), null);
						
						if (PhoneBookContactsHelper.isPhoneBookConnected(user.getUuid())) {
							PhoneBookContactsHelper.sendPhoneBookContacts();
						}
					}
					// Only a real account clears the logged-out flag; guest sessions created after
					// a logout keep it set.
					if (!isAnonymous) {
						setLoggedOut(false);
					}
					
					if (listener != null) {
						listener.publishResult(operationCode, result);
					}
					
					safeListenerCallback(compListener, null);
					onInitialized();
				}
			}
			
			@Override
			public void error(int code, String error) {
				// On error the instance stays uninitialized, so a later onRaveInit tries the full
				// login again.
				isInitializing = false;
				RaveLog.e(TAG, "Error getting Me - " + error);
				
				if (listener != null) {
					listener.error(code, error);
				}
				
				if (compListener != null) {
					try {
						compListener.onComplete(RaveException.exception(code, error));
					} catch (Throwable t) {
						RaveLog.e(TAG, "Error calling onComplete for listener " + compListener.getClass().getName(), t);
					}
				}
			}
		});
		// getMe must come after setOperationCallback, because the result is delivered to whichever
		// callback is installed at that moment.
		MidaLor.getManager().getMeManager().getMe();		
	}
	
	/**
	 * The name argument is not used; the toast depends only on the anonymous flag and the context.
	 */
	protected void showWelcomeMessage(String name) {
		if (getCachedIsAnon()) return;
		
		RaveToast.showWelcomeToast(context, true);
	}
	
	protected void showWelcomeBackMessage(String name) {
		if (getCachedIsAnon()) return;

		RaveToast.showWelcomeToast(context, false);
	}	
	
	/**
	 * Idempotent: it logs only on the first transition, but always clears isInitializing.
	 */
	private void onInitialized() {
		if (!isInitialized)
			RaveLog.d(TAG, "Initialized.");
		
		isInitialized = true;
		isInitializing = false;
	}

	public boolean isAnonymous() {
		return getCachedIsAnon();
	}

	public boolean isLoggedOut() {
		return getSharedPrefs().getBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, false);
	}
	
	public void setLoggedOut(boolean isLoggedOut) {
		getSharedPrefs().edit().putBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, isLoggedOut).commit();
	}
	
	public String getCachedDisplayName() {
		return getSharedPrefs().getString(SHARED_PREF_KEY_DISPLAYNAME, null);
	}
	
	public String getCachedUserName() {
		return getSharedPrefs().getString(SHARED_PREF_KEY_USERNAME, null);
	}
	
	public String getCachedSID() {
		return getSharedPrefs().getString(SHARED_PREF_KEY_SID, null);
	}
	
	public String getCachedRaveID() {
		return getSharedPrefs().getString(SHARED_PREF_KEY_RAVEID, null);
	}
	
	/**
	 * The default of true makes a device with no stored flag count as anonymous.
	 */
	public boolean getCachedIsAnon() {
		return getSharedPrefs().getBoolean(SHARED_PREF_KEY_IS_ANON, true);
	}
	
	public void cacheDisplayName(String displayName) {
		getSharedPrefs().edit().putString(SHARED_PREF_KEY_DISPLAYNAME, displayName).commit();
	}
	
	public void cacheUserName(String userName) {
		RaveLog.d(TAG, "Caching Username " + userName);
		getSharedPrefs().edit().putString(SHARED_PREF_KEY_USERNAME, userName).commit();
	}
	
	protected void cacheSID(String sid) {
		getSharedPrefs().edit().putString(SHARED_PREF_KEY_SID, sid).commit();
	}
	
	public void cacheRaveID(String raveId) {
		RaveLog.d(TAG, "Caching RaveID " + raveId);
		getSharedPrefs().edit().putString(SHARED_PREF_KEY_RAVEID, raveId).commit();
	}
	
	protected void cacheIsAnon(boolean isAnon) {
		getSharedPrefs().edit().putBoolean(SHARED_PREF_KEY_IS_ANON, isAnon).commit();
	}	
	
	/**
	 * Updates memory and writes both the token and the comma-joined key index in one commit. Ids
	 * must not contain commas, because getKeysFromString splits on them when loading.
	 */
	public void cacheToken(String id, String token) {
		RaveLog.d(TAG, "Caching token " + id);
		tokens.put(id, token);
		
		Set<String> keys = tokens.keySet();
		getTokenSharedPrefs().edit().putString(SHARED_PREF_KEY_TOKEN_CACHE + "." + id, token).putString(
			SHARED_PREF_KEY_TOKEN_CACHE, getTokenKeyString(keys)).commit();
	}
	
	/**
	 * Reads only the in-memory map, so tokens from an earlier launch are visible only after
	 * loadCachedTokens.
	 */
	public String getCachedToken(String id) {
		return tokens.get(id);
	}
	
	protected void loadCachedTokens() {
		SharedPreferences prefs = getTokenSharedPrefs();
		// A missing index gives "", which yields an empty key set and loads nothing.
		Set<String> keys = getKeysFromString(prefs.getString(SHARED_PREF_KEY_TOKEN_CACHE, ""));
		for (String key : keys) {
			String token = prefs.getString(SHARED_PREF_KEY_TOKEN_CACHE + "." + key, null);
			tokens.put(key, token);
		}
	}
	
	/**
	 * Joins keys with commas and no trailing separator. Example: {a, b} gives "a,b"; an empty set
	 * gives "".
	 */
	private String getTokenKeyString(Set<String> keys) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String s : keys) {
			sb.append(s);
			if (++count < keys.size())
				sb.append(",");
		}
		return sb.toString();
	}
	
	/**
	 * StringTokenizer skips empty tokens, so ",a,,b" gives {a, b}; duplicates collapse in the set.
	 */
	private Set<String> getKeysFromString(String s) {
		StringTokenizer tok = new StringTokenizer(s, ",");
		HashSet<String> set = new HashSet<String>();
		while(tok.hasMoreTokens()) {
			set.add(tok.nextToken());
		}
		
		return set;
	}
	
	public void setPreserveTokensOnNewSession(String... keys) {
		preserveTokenKeys = keys;
	}
	
	/**
	 * Clears the previous user's data for a user switch but keeps the SID, the anonymous flag and
	 * the preserved tokens. Values are read before clearCache because it wipes both preference
	 * files and the token map.
	 */
	protected void resetForNewUser() {
		RaveLog.d(TAG, "Resetting cache for user switch");
		
		String sid = getCachedSID();
		boolean wasAnon = getCachedIsAnon();
		
		String[] preservedTokens = new String[preserveTokenKeys.length];
		for (int i = 0; i < preservedTokens.length; i++) {
			preservedTokens[i] = getCachedToken(preserveTokenKeys[i]);
		}
		
		clearCache();
		// clearCache sets the anonymous flag to true; restoring wasAnon after it keeps the
		// caller's flag.
		cacheSID(sid);
		cacheIsAnon(wasAnon);
		
		// A preserved key that had no token is re-cached with a null value.
		for (int i = 0; i < preservedTokens.length; i++) {
			cacheToken(preserveTokenKeys[i], preservedTokens[i]);
		}
		
		MidaLor.getManager().getCachePolicy().resetForNewUser();
	}
	
	/**
	 * Clears the cache first, so the logged-out flag written by logOut is the one that survives.
	 */
	public void logOutAndClearCache(RaveCompletionListener listener) {
		clearCache();
		logOut(listener);
	}
	
	/**
	 * Logs out of cross-app login and every provider; a provider that throws is logged and
	 * skipped. It then marks the user logged out, reports LOGGED_OUT, and either logs in as guest
	 * or completes the listener.
	 */
	public void logOut(final RaveCompletionListener listener) {
		calManager.logOut();
		
		Collection<LoginProvider> p = MidaLor.getManager().getLoginProviders();
		for (LoginProvider lp : p) {
			try {
				lp.logOut();
			} catch (Throwable t) {
				RaveLog.e(TAG, "There was an error logging out of " + lp.getType(), t);
			}
		}
		
		setLoggedOut(true);
		safeLoginStatusChanged(RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT, false, null);
		
		// With automatic guest login the listener is handed to loginAsGuest and completes when the
		// guest session is ready.
		if (RaveSettings.getAsBoolean("RaveAutoGuestLogin")) {
			loginAsGuest(listener);
		} else if (listener != null) {
			try {
				listener.onComplete(null);
			} catch (Throwable t) {
				RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}			
		}
	}
	
	/**
	 * Wipes the persisted identity, tokens and settings cache, cancels provider scheduled work and
	 * resets the toast flags. Afterwards the anonymous flag is explicitly true.
	 */
	public void clearCache() {
		clearSharedPrefs();
		removeScheduledTasks();
		resetUidMismatchToastsState();
		setWasWelcomeBackToastShown(false);
		
		this.tokens.clear();
		
		cacheIsAnon(true);
	}
	
	private SharedPreferences getSharedPrefs() {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	private SharedPreferences getTokenSharedPrefs() {
		return context.getSharedPreferences(SHARED_PREFERENCES_TOKENS, Context.MODE_PRIVATE);
	}
	
	private void clearSharedPrefs() {
		getSharedPrefs().edit().clear().commit();
		getTokenSharedPrefs().edit().clear().commit();

		// A third preferences file, "settings_cache", is cleared along with this class's own
		// files.
		context.getSharedPreferences("settings_cache", Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	private void removeScheduledTasks() {
		Collection<LoginProvider> p = MidaLor.getManager().getLoginProviders();
		for (LoginProvider lp : p) {
			lp.removeScheduledTasks();
		}
		
		GGServiceManager.getInstance().removeScheduledAction(-102);		
	}
	
	private void resetUidMismatchToastsState() {
		Collection<LoginProvider> p = MidaLor.getManager().getLoginProviders();
		for (LoginProvider lp : p) {
			lp.setWasUidMismatchToastShown(false);
		}
	}

	public boolean wasWelcomeBackToastShown() {
		return wasWelcomeBackToastShown;
	}
	
	public void setWasWelcomeBackToastShown(
			boolean wasWelcomeBackToastShown) {
		this.wasWelcomeBackToastShown = wasWelcomeBackToastShown;
	}

	/**
	 * Drops the rejected SID from the API controller and from the cache, then creates a fresh
	 * session from the cached username or RaveID if either exists. With neither, no session is
	 * requested.
	 */
	public void onInvalidSIDError() {
		MidaLor.getManager().getMediator().getApiController(AuthApiController.class).setSID(null);
		cacheSID(null);
		
		String username = getCachedUserName();
		String uuid = getCachedRaveID();
		
		if (username != null || uuid != null) {
			setupSessionCallback(null);
			MidaLor.getManager().getAuthManager().createSession(null, username, uuid, RaveSettings.get("RaveApplicationID"));
		}
	}
	
	/**
	 * Null-tolerant: the listener is called only if present, and any exception it throws is logged
	 * so that it cannot break the login flow.
	 */
	private void safeListenerCallback(RaveCompletionListener listener, RaveException e) {
		if (listener != null) {
			try {
				listener.onComplete(e);
			} catch (Throwable t) {
				RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
			}
		}		
	}
	
	
	/////////////////////////////////////////
	////// LOGIN TRANSITION RESOLUTION
	/////////////////////////////////////////
	
	private void handleAnonymousToLoggedInUserTransition(String newUuid, String perviousUuid) {
	   // Only the score transfer runs; neither uuid argument is used.
	   transferAnonScoresToLoggedInUser();
	}
	
	/**
	 * Posts all anonymous scores to the server for the active user
	 */
	private void transferAnonScoresToLoggedInUser() {
		// Replaces the MeManager callback with one that ignores results and only logs errors.
		MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {
			
			@Override
			public void publishResult(int operationCode, Object resultObj) { }
			
			@Override
			public void error(int errorCode, String message) {
				RaveLog.w(TAG, message);
			}
		});
		List<Leaderboard> lbs = MidaLor.getManager().getMeManager().getCache().loadLeaderboards();
		for (Leaderboard lb : lbs) {
			// Leaderboards with no cached high score are skipped; each score is posted with the
			// current time.
			if (lb.getHighScore() != null) {
				MidaLor.getManager().getMeManager().postScoreToLeaderboard( lb.getKey(), new Date(), lb.getHighScore());
			}
		}
	}
}
