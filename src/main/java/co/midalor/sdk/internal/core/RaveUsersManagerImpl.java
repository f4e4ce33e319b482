/*
 * Serves the signed-in user and user lookups. It keeps one cached RaveUserImpl for the current
 * user, refreshes it from the local user cache or from server replies, and offers fetch, push,
 * block, report and metadata calls. Some operations install a callback on a shared manager with
 * setOperationCallback and then start the operation, so the callback must be set first. Others
 * build JSON requests, queue them on the server gateway and parse the reply in a handler. Results
 * reach listeners through callSafely overloads that log listener exceptions, and the "/me" GET and
 * PUT replies share handleMeResponse, which updates currentUser and saves it with
 * saveToCurrentUser.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.util.RaveHashMapUtil;
import co.midalor.util.logger.RaveLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on inherited helpers that are not declared here (assertInitialized, the validate
 * methods, createException, getServerGateway, saveToCurrentUser, parseUser, parseIntoCurrentUser,
 * urlEncode and the completion and user listener forms of callSafely).
 */
public class RaveUsersManagerImpl extends RaveCoreSupport implements RaveUsersManager, RaveCoreUsers {

  protected static final String TAG = RaveUsersManagerImpl.class.getName();
  
  /**
   * Because this is a HashSet, registering the same observer twice leaves one entry, and removal
   * matches by equals; fireUserDataChanged iterates over a copy of it.
   */
  protected Set<RaveCurrentUserObserver> userObservers = new HashSet<RaveCurrentUserObserver>();
  /**
   * Cached wrapper for the signed-in user. While the user id stays the same it is updated in place
   * through setUserData rather than replaced, so the same object survives refreshes; a different
   * id causes it to be discarded.
   */
  protected RaveUserImpl currentUser;
  
  public RaveUsersManagerImpl(Context appContext) {
    super(appContext);
  }

  /**
   * Reads the user id from the authentication manager's meta user. With no meta user or a null id
   * it clears currentUser and returns null. Otherwise it reloads the user from the local cache
   * only, with no network call. Example: cached user "A", meta user "B" and no cache entry for "B"
   * gives null, because the old object is dropped before the lookup.
   */
  @Override
  public RaveUserImpl getCurrent() {
    assertInitialized();
    String uuid = null;
    
    RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
    
    if (metaUser != null) {
      uuid = metaUser.getRaveId();
    }
    
    if (uuid == null) {
      RaveLog.d(TAG, "uuid is null");
      currentUser = null;
    }
    
    if (uuid != null) {
      // Drops the cached object when the signed-in id changed, so a user switch never returns the
      // previous account's data.
      if (currentUser != null && !uuid.equals(currentUser.getRaveId())) {
        currentUser = null;
      }

      User userDAO = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid); 
      // A cache miss for a matching id leaves currentUser untouched, so the last known object (or
      // null) is returned.
      if (userDAO == null) {
        RaveLog.i(TAG, "No cached user for uuid ["+uuid+"]");
      }
      if (userDAO != null) {
        if (currentUser == null) {
          currentUser = new RaveUserImpl(userDAO);
        } else {
          currentUser.setUserData(userDAO);
        }
      } 
    }
    
  
    return currentUser;
    
  }

  /**
   * Installs the result callback used by pushCurrent and pushProfilePicture on the shared Me
   * manager, and must run before they start their operation. A User payload updates or creates
   * currentUser, saves it with no change set and reports success. Any other payload type leaves
   * the listener uncalled.
   */
  private void setUpdateCurrentUserListener(final RaveCompletionListener listener) {
    MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {
      @Override
      public void publishResult(int operationId, Object payload) {
        if (payload instanceof User) {
          User userDAO = (User) payload;
          if (currentUser != null) {
            currentUser.setUserData(userDAO);
          } else {
            currentUser = new RaveUserImpl(userDAO);
          }
          
          saveToCurrentUser(userDAO, null, false);
          callSafely(TAG, listener, null);
        }
      }

      @Override
      public void error(int op, String error) {
        // The operation id and the error string are turned into a RaveException for the listener.
        callSafely(TAG, listener, createException(op, error));
      }      
    });    
  }
  
  /**
   * When a third-party source is configured, its info is fetched first; an error there is reported
   * and stops the refresh, and otherwise the GET "/me" runs. With no source it goes straight to
   * the GET.
   */
  @Override
  public void updateCurrent(final RaveCompletionListener listener) {
    assertInitialized();
    final String thirdPartySource = RaveSettings.get(RaveSettings.General.ThirdPartySource);
    
    // Both null and "" count as no source here.
    if(thirdPartySource != null && !"".equals(thirdPartySource)){
      MidaLor.authenticationManager.fetchThirdPartyInfo(thirdPartySource, new RaveAuthenticationManager.RaveConnectStateListener() {

        @Override
        public void onComplete(boolean isConnected, String thirdPartyId, RaveException ex) {
          
          if(ex != null){
            callSafely(TAG, listener, ex);
          }else{
            updateMe(listener);
          }
          
        }
        
      });
    }else{
      updateMe(listener);
    }
    
   
     
  }
  
  /**
   * Queues GET "/me". The payload passed on is null, which is never read, because the two-factor
   * retry in handleMeResponse only runs for "PUT".
   */
  private void updateMe(final RaveCompletionListener listener){
    
    RaveServerGateway.RaveServerJSONResponseHandler responseHandler = new RaveServerGateway.RaveServerJSONResponseHandler() {
      
      @Override
      public void onResponse(JSONObject response, RaveException ex) {
        handleMeResponse("GET", null, response, ex, listener);
      }
    };
    
    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest("/me", null, responseHandler);
    getServerGateway().queueRequest(request);
  }
  
  /**
   * Shared handler for callback from a "/me" request on both GET and PUT
   */
  private void handleMeResponse(final String method, final JSONObject payload, JSONObject response, RaveException ex, final RaveCompletionListener listener) {
    
    // Error replies end here. Only a 207 on a PUT starts a two-factor challenge; any other error,
    // including a 207 on a GET, goes straight to the listener.
    if (ex != null) {
      // 207 on a PUT asks for a two-factor code before the change is applied
      if (ex.getErrorCode() == 207 && method.equals("PUT")) {
        // The challenge policy shows the challenge, and its listener receives the code the user
        // entered.
        RaveTwoFactorAuthenticationPolicy challengePolicy = MidaLor.twoFactorAuthenticationManager.getChallengePolicy();
        challengePolicy.onPresentChallenge(new RaveTwoFactorAuthenticationPolicy.RaveTwoFactorAuthenticationListener(){

          @Override
          public void onComplete(final String otpCode) {
            try {
                // The code is added to the same payload object, so the retry resends the original
                // user fields plus otp_code. putOpt skips a null value, so a null code resends the
                // body without it.
                payload.putOpt("otp_code", otpCode);
                final RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPUTRequest("/me", payload, new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject response, RaveException ex) {
                        // The retry is handled as a PUT with the same payload, so a further 207
                        // raises the challenge again.
                        handleMeResponse("PUT", payload, response, ex, listener);
                    }
                });
                getServerGateway().queueRequest(request);
            }
            catch (final JSONException ex) {
                callSafely(TAG, listener, new RaveException(ex));
            }
          }});
        // The listener is not called now; it is called when the retried PUT finishes.
        return;
      } else {
          callSafely(TAG, listener, ex);
          return;
      }      
    }
    
    final UserParseResult parseResult;
    try {
      // The reply must hold a "user" object; if it is missing, getJSONObject throws and the
      // listener gets the JSONException wrapped.
      parseResult = parseIntoCurrentUser(response.getJSONObject("user"));
    }
    catch (final JSONException jsonException) {
      callSafely(TAG, listener, new RaveException(jsonException));
      return;
    }
    
    
    if (currentUser != null) {
      currentUser.setUserData(parseResult.user);
    } else {
      currentUser = new RaveUserImpl(parseResult.user);
    }
    
    // The parsed change set is passed along with the user, unlike the callback path in
    // setUpdateCurrentUserListener, which passes null.
    saveToCurrentUser(parseResult.user, parseResult.changeSet, false);
    // ex is always null at this point, so the listener is told the call succeeded.
    callSafely(TAG, listener, ex);
  }

  /**
   * Sends the cached user's DAO through the Me manager. It expects currentUser to be set, for
   * example by getCurrent, because its DAO is read directly, and the result arrives through the
   * callback installed first.
   */
  @Override
  public void pushCurrent(final RaveCompletionListener listener) {
    assertInitialized();
    setUpdateCurrentUserListener(listener);
    MidaLor.getManager().getMeManager().putMe(currentUser.getDaoUser());
  }  
  
  @Override
  public void pushUserChanges(final RaveUserChanges changes, final RaveCompletionListener listener) {
    final JSONObject postObject = new JSONObject();
    final JSONObject userObject = new JSONObject();

    try {
      userObject.putOpt("username", changes.username);
      userObject.putOpt("display_name", changes.displayName);
      userObject.putOpt("name", changes.realName);
      userObject.putOpt("email", changes.email);
      userObject.putOpt("gender", changes.gender);
      userObject.putOpt("password", changes.password);
      // The birthdate is converted with toServerDate only when it is present.
      userObject.putOpt("birthdate", (changes.birthdate == null) ? null : toServerDate(changes.birthdate));
      postObject.put("user", userObject);
    }
    catch (final JSONException jsonException) {
      callSafely(TAG, listener, new RaveException(jsonException));
      return;
    }
    
    RaveServerGateway.RaveServerJSONResponseHandler responseHandler = new RaveServerGateway.RaveServerJSONResponseHandler() {

        @Override
        public void onResponse(JSONObject response, final RaveException ex) {
          // postObject is passed along so a two-factor retry can resend it with the code.
          handleMeResponse("PUT", postObject, response, ex, listener);
        }
    };
    
    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPUTRequest("/me", postObject, responseHandler);
    getServerGateway().queueRequest(request);
  }

  @Override
  public void reportUser(final String raveId, String reason, final RaveCompletionListener listener) {
    if (!validateNotNull("raveId", raveId, listener)) {
      return;
    }
    
    if (!validateRaveId("raveId", raveId, listener)) {
    	return;
    }
    
    final JSONObject potentialUserObj = new JSONObject();
    final JSONObject postObject = new JSONObject();
       
    // Keeps the first 64 UTF-16 chars; a 100-char reason is sent as its first 64, and shorter ones
    // are unchanged.
    if (reason != null && reason.length()>64) {
      reason = reason.substring(0,64);
    }
    
    try {
      potentialUserObj.putOpt("uuid", raveId);
      postObject.put("user", potentialUserObj);
      
      // With no reason the "data" key is left out entirely.
      if  (reason != null) {
        postObject.put("data", reason);
      }
    }
    catch (final JSONException jsonException) {
      callSafely(TAG, listener, new RaveException(jsonException));
      return;
    }
    
    RaveServerGateway.RaveServerJSONResponseHandler responseHandler = new RaveServerGateway.RaveServerJSONResponseHandler() {

        @Override
        public void onResponse(JSONObject response, final RaveException ex) {
          callSafely(TAG, listener, ex);
        }
    };
    
    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest("/me/report_user", postObject, responseHandler);
    getServerGateway().queueRequest(request);
  }
  
  /**
   * The overload without a reason sends a body holding only the user reference.
   */
  @Override
  public void reportUser(final String raveId,  final RaveCompletionListener listener) {
    reportUser(raveId, null, listener);
  }

  /**
   * Works like pushCurrent: the upload result comes back as a User payload through the callback
   * installed just before.
   */
  @Override
  public void pushProfilePicture(final String imageFilePath, final RaveCompletionListener listener) {
    assertInitialized();
    setUpdateCurrentUserListener(listener);
    MidaLor.getManager().getMeManager().postProfileImage(imageFilePath);  
  }  
  
  /**
   * Creates a framework callback adapter callback that invokes the users listener
   * 
   * Returns a new instance each time - should not be called more than once for a particular fetch 
   */
  protected IOperationManager.IOperationCallback createUsersListenerCallbackAdapter(final RaveUsersListener listener) {
    // Only List payloads that are empty or whose first element is a User reach the listener. Other
    // payloads are dropped silently. The unchecked cast checks only the first element.
    return new IOperationManager.IOperationCallback() {
      @SuppressWarnings("unchecked")
      @Override
      public void publishResult(int operationId, Object payload) {
      
        if (listener != null && payload instanceof List ) {
          List<?> payloadList = (List<?>) payload;         
          
          //an empty list or a list of users
          if (payloadList.size() == 0 || (payloadList.get(0) instanceof User)) {
            // Each cached DAO is wrapped in a new RaveUserImpl, keeping the list order.
            List<RaveUser> users = convertUsers((List<User>) payloadList);
            callSafely(TAG, listener, users, null);
          }
        }
      }
    
      @Override
      public void error(int op, String error) {
        if (listener != null) {
          callSafely(TAG, listener, null, createException(op, error));
        }
      }};  
  }
    
  /**
   * All three overloads install a fresh adapter before starting the fetch, so the result has a
   * callback to land in.
   */
  @Override
  public void fetchRandomUsersForApplication(final RaveUsersListener listener) {
    assertInitialized();
    MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
    MidaLor.getManager().getMeManager().getRandomUsersForApplication();
  }
    
  @Override
  public void fetchRandomUsersForApplication(final String filterUrl, final RaveUsersListener listener) {
    assertInitialized();
    MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));    
    MidaLor.getManager().getMeManager().getRandomUsersForApplication(filterUrl);
  }

  /**
   * filterString, includeSelf and amount are forwarded unchanged to the Me manager.
   */
  @Override
  public void fetchRandomUsersForApplication(String filterString, boolean includeSelf, int amount, final RaveUsersListener listener) {
    assertInitialized();
    MidaLor.getManager().getMeManager().setOperationCallback(createUsersListenerCallbackAdapter(listener));
    MidaLor.getManager().getMeManager().getRandomUsersForApplication(filterString, includeSelf, amount);
  }

  /**
   * Cache-only lookup with no network call. It returns null when the id is not cached and a new
   * wrapper object on each hit.
   */
  @Override
  public RaveUser getUserById(String raveId) {
    assertInitialized();
    User userDao = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(raveId);
    if (userDao == null) {
      return null;
    }
    else {
      return new RaveUserImpl(userDao);      
    }
  }

  /**
   * Fetches the user from the server by uuid and stores it in the local cache with
   * saveUserPartial, so a later getUserById can find it. If the lookup yields no user (a null user
   * with a null exception), the instanceof check fails and the listener gets "Internal error".
   */
  @Override
  public void updateUserById(final String raveId , final RaveCompletionListener listener) {
    assertInitialized();
    
    if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
      return;
    }
    
    if (!validateRaveId("raveId", raveId, listener)) {
      return;
    }
    
    fetchUser(RaveUserReference.byRaveId(raveId), new RaveUserListener() {
      @Override
      public void onComplete(RaveUser user, RaveException ex) {
        if (ex != null) {
          callSafely(TAG, listener, ex);
          return;
        }
        
        if (user instanceof RaveUserImpl) {
          RaveUserImpl userImpl = (RaveUserImpl)user;
          MidaLor.getManager().getMeManager().getCache().saveUserPartial(userImpl.getDaoUser());
          callSafely(TAG, listener, null);
        }
        else {
          RaveLog.e(TAG, "RaveUser returned is not an instance of RaveUserImpl - cannot get DAO obj");
          callSafely(TAG, listener, new RaveException("Internal error"));
          return;
        }
      }   
    });
  }

  /**
   * Delegates to the access token manager with this object's application context.
   */
  @Override
  public void fetchAccessToken(AccessTokenListener listener) {
    assertInitialized();
    RaveAccessTokenManager.fetchAccessToken(getContext(), listener);
  }

  /**
   * Identities come back as a list of strings through the identities adapter installed first; the
   * next method uses the same pattern for the application-scoped list.
   */
  @Override
  public void fetchIdentities(final RaveIdentitiesListener listener) {
    assertInitialized();
    MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
    MidaLor.getManager().getMeManager().getIdentities();
  }

  @Override
  public void fetchIdentitiesForApplication(final RaveIdentitiesListener listener) {
    assertInitialized();    
    MidaLor.getManager().getMeManager().setOperationCallback(createIdentitiesListenerCallbackAdapter(listener));
    MidaLor.getManager().getMeManager().getIdentitiesForApplication();
  }
  
  @Override
  public void checkThirdPartyAccountExists(final String email, final RaveAccountExistsListener listener) {
    assertInitialized();
    String urlString;
    
    if (email == null) {
      callSafely(TAG, listener, false, false, new RaveException("email parameter must not be null"));
      return;
    }
    
    String thirdPartySource = RaveSettings.get(RaveSettings.General.ThirdPartySource);
    if (thirdPartySource == null) {
      callSafely(TAG, listener, false, false, new RaveException("No RaveThirdPartySource set"));
      return;
    }
    
    try {
      urlString = "/"+thirdPartySource+"/email/verify?email="+URLEncoder.encode(email, "UTF-8");
    }
    catch (final UnsupportedEncodingException unsupportedEncodingException) {
      callSafely(TAG, listener, false, false, new RaveException(unsupportedEncodingException));
      return;
    }
    
    RaveServerGateway.RaveServerJSONResponseHandler handler = new RaveServerGateway.RaveServerJSONResponseHandler() {

      @Override
      public void onResponse(JSONObject response, final RaveException ex) {
        boolean exists;
        boolean hasPassword;
        
        if (ex != null) {
          callSafely(TAG, listener, false, false, ex);
          return;
        }
        
        // Pull out the "exists" and "has_password" flags
        try {
          // Both flags must be present; if either is missing, the listener gets false, false and
          // the JSONException.
          exists = response.getBoolean("exists");
          hasPassword = response.getBoolean("has_password");
          callSafely(TAG, listener, exists, hasPassword, ex);
        }
        catch (final JSONException jsonException) {
          callSafely(TAG, listener, false, false, new RaveException(jsonException));
          return;
        }
        
        
      }};    

    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(urlString, null, handler);
    getServerGateway().queueRequest(request);
  }
  
  /**
   * Uses the users manager's callback. Any non-empty list means the account exists. hasPassword is
   * always reported false on this path, and a non-list payload counts as not found.
   */
  @Override
  public void checkAccountExists(final String email, final RaveAccountExistsListener listener) {
    assertInitialized();
    
    if (email == null) {
      callSafely(TAG, listener, false, false, new RaveException("email parameter must not be null"));
      return;
    }
    
    MidaLor.getManager().getUsersManager().setOperationCallback(new IOperationManager.IOperationCallback() {
      @Override
      public void publishResult(int operationId, Object payload) {
        if (payload instanceof List<?>) {
          List<?> payloadList = (List<?>) payload;
          
          if (payloadList.size() > 0) {
            callSafely(TAG, listener, true, false, null);
            return;
          }
        }
        
        callSafely(TAG, listener, false, false, null);
      }

      @Override
      public void error(int op, String error) {
        callSafely(TAG, listener, false, false, createException(op, error));
      }});
    
    MidaLor.getManager().getUsersManager().checkUser(email);
  }

  @Override
  public void addCurrentUserObserver(RaveCurrentUserObserver observer) {
    userObservers.add(observer);
  }

  @Override
  public void removeCurrentUserObserver(RaveCurrentUserObserver observer) {
    userObservers.remove(observer);
  }

  /**
   * Maps the reference key to an endpoint. "email" and "username" become a "/users?key=value"
   * query. "uuid" is validated and becomes "/users/{value}". Any other key fails at once. The
   * reply is parsed into a new wrapper that does not touch currentUser or the cache.
   */
  @Override
  public void fetchUser(final RaveUserReference reference, final RaveUserListener listener) {
    // The validation helpers take a completion listener, so wrap adapts the user listener to
    // receive a failure as a null user plus the exception.
    if (!validateNotNull("reference", reference, wrap(listener))) {
      return;
    }
    
    String urlString;
    String key = reference.getKey();
    
    if (key.equals("email") || key.equals("username")) {
      urlString = "/users?"+key+"="+urlEncode(reference.getValue());
    }
    else if (key.equals("uuid")) {
      if (!validateRaveId("raveId", reference.getValue(), wrap(listener))) {
        return;
      }
      
      urlString = "/users/"+urlEncode(reference.getValue());
    }
    else {
      callSafely(TAG, listener, null, new RaveException("unrecognized reference key "+key));
      return;
    }
    
    RaveServerGateway.RaveServerJSONResponseHandler handler = new RaveServerGateway.RaveServerJSONResponseHandler() {

      @Override
      public void onResponse(JSONObject response, RaveException ex) {
        if (ex != null) {
          callSafely(TAG, listener, null, ex);
          return;
        }
        
        try {
          
          // /users/..?.. endpoint returns an array
          if (response.has("users")) {
            JSONArray usersResponse = response.getJSONArray("users");
            JSONObject userJSON;
            RaveUserImpl userImpl;
            
            if (usersResponse.length() > 0) {
              userJSON = usersResponse.getJSONObject(0);
              // Each result is parsed onto a fresh User DAO, independent of any cached entry.
              userImpl = new RaveUserImpl(parseUser(new User(), userJSON).user);
              callSafely(TAG, listener, userImpl, null);
            }
            else {
              callSafely(TAG, listener, null, null);
            }
          }
          // /users/uuid endpoint returns a "user" object
          else if (response.has("user")) {
            JSONObject userJSON = response.getJSONObject("user");
            RaveUserImpl userImpl = new RaveUserImpl(parseUser(new User(), userJSON).user);
            callSafely(TAG, listener, userImpl, null);
          }
          else {
            callSafely(TAG, listener, null, new RaveException("Error parsing response - no user or users in JSON"));
          }
          
        }
        catch (final JSONException jsonException) {
          callSafely(TAG, listener, null, new RaveException(jsonException));
        }
        
        
      }};
    
    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest(urlString, null, handler);
    getServerGateway().queueRequest(request);
  }

    
  /**
   * GETs "/me/blocked" and wraps every element of "users". A parse error on any element discards
   * the partial list and reports only the exception.
   */
  @Override
  public void fetchBlockedUsers(final RaveUsersListener listener) {
    RaveServerGateway.RaveServerJSONResponseHandler handler = new RaveServerGateway.RaveServerJSONResponseHandler() {
        @Override
        public void onResponse(JSONObject response, final RaveException ex) {
          if (ex != null) {
            callSafely(TAG, listener, null, ex);
            return;
          }
          
          ArrayList<RaveUser> users = new ArrayList<RaveUser>();
          
          try {
            JSONArray usersResponse = response.getJSONArray("users");
            
            for (int i=0; i<usersResponse.length(); i++) {
              JSONObject userJson = usersResponse.getJSONObject(i);
              users.add(new RaveUserImpl(parseUser(new User(), userJson).user));
            }
          }
          catch (final JSONException jsonException) {
            callSafely(TAG, listener, null, new RaveException(jsonException));
            return;
          }
          
          callSafely(TAG, listener, users, null);
        }
    };
    
    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest("/me/blocked", null, handler);
    getServerGateway().queueRequest(request);
    
  }

  /**
   * A "uuid" reference is validated and blocked directly. Any other key is first resolved through
   * RaveUsers.fetchUser, and a null user is reported as "No such user".
   */
  @Override
  public void blockUser(final RaveUserReference userReference, final RaveCompletionListener listener) {
    if (!validateNotNull("reference", userReference, listener)) {
      return;
    }
    
    if (userReference.getKey().equals("uuid")) {
      if (!validateRaveId("raveId", userReference.getValue(), listener)) {
    	return;
      }
      
      blockUser(userReference.getValue(), listener);
    }
    else {
      RaveUsers.fetchUser(userReference, new RaveUserListener() {
        @Override
        public void onComplete(RaveUser user, RaveException ex) {
          if (ex != null) {
            listener.onComplete(ex);
            return;
          }
          if (user == null) {
            callSafely(TAG, listener, new RaveException("No such user"));
            return;
          }
          
          blockUser(user.getRaveId(), listener);
        }});
    }
  }
  
  /**
   * POSTs {"blocked_uuid": id} to "me/blocked". The id is validated again because the fetched-user
   * path from the public overload reaches here unchecked.
   */
  private void blockUser(String raveId, final RaveCompletionListener listener) {
    if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
      return;
    }
        
    if (!validateRaveId("raveId", raveId, listener)) {
    	return;
    }
    
    JSONObject postBody;
    
    try {
      postBody = new JSONObject().put("blocked_uuid", raveId);
    }
    catch (final JSONException jsonException) {
      callSafely(TAG, listener, new RaveException(jsonException));
      return;
    }
    
    RaveServerGateway.RaveServerJSONResponseHandler handler = new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
        public void onResponse(JSONObject response, final RaveException ex) {
          callSafely(TAG, listener, ex);
        }
    };
    
    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest("me/blocked", postBody, handler);
    getServerGateway().queueRequest(request);
  }
  
  /**
   * Sends a DELETE to "me/blocked/{id}", with the id appended as is after the validation above;
   * the listener gets only the exception or null.
   */
  @Override
  public void unblockUser(final String raveId, final RaveCompletionListener listener) {
    if (!validateNotNullOrEmpty("raveId", raveId, listener)) {
      return;
    }
    
    if (!validateRaveId("raveId", raveId, listener)) {
    	return;
    }
    
    String url = "me/blocked/"+raveId;
    
    RaveServerGateway.RaveServerJSONResponseHandler handler = new RaveServerGateway.RaveServerJSONResponseHandler() {
        @Override
        public void onResponse(JSONObject response, final RaveException ex) {
          callSafely(TAG, listener, ex);
        }
    };
    
    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONDELETERequest(url, null, handler);
    getServerGateway().queueRequest(request);
    
  }  

  /**
   * Iterates over a copy so an observer can add or remove observers while it is being notified.
   * Each observer's Throwable is logged, so one failing observer does not stop the rest.
   */
  @Override
  public void fireUserDataChanged(Collection<String> properties) {
    for (final RaveCurrentUserObserver observer : new HashSet<RaveCurrentUserObserver>(userObservers)) {
      try {
        observer.userChanged(properties);
      }
      catch (final Throwable ex) {
        RaveLog.e(TAG, "There was an exception calling RaveUserObserver ["+observer+"]", ex);
      }
    }
  }
  
  /**
   * GETs "me/metadata". The "custom_metadata" value is read as a string and converted into a map
   * by RaveHashMapUtil; a missing key is reported as a wrapped JSONException.
   */
  @Override
  public void fetchCustomMetadata(final RaveCustomMetadataListener listener) {

    RaveServerGateway.RaveServerJSONResponseHandler handler = new RaveServerGateway.RaveServerJSONResponseHandler() {
      @Override
      public void onResponse(JSONObject response, final RaveException ex) {
          if (ex != null) {
            callSafely(TAG, listener, null, ex);
            return;
          }

          try {
        	  HashMap<String, String> custommetadata = RaveHashMapUtil.rs_mapFromMetadataString(response.getString("custom_metadata"));
        	  callSafely(TAG, listener, custommetadata, null);

          } catch (JSONException e) {
				RaveLog.e(TAG, "Error fetching custom metadata");
				callSafely(TAG, listener, null, new RaveException(e));
          }
      }
    };

    RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONGETRequest("me/metadata", null, handler);
    getServerGateway().queueRequest(request);
  }
  
  /**
   * Wraps the map as {"custom_metadata": {...}} and POSTs it to "me/metadata"; the listener
   * receives only the request's exception, or null.
   */
  @Override
  public void setCustomMetadata(HashMap<String, String> metadataMap, final RaveCompletionListener listener) {
  
	  JSONObject jsonObjectMetadata = new JSONObject(metadataMap);
	  
      final JSONObject metadataObject = new JSONObject();
      try {
    	  metadataObject.put("custom_metadata", jsonObjectMetadata);
		} catch (JSONException e) {
			RaveLog.e(TAG, "Error setting metadata paylaod");
		}

      
      RaveServerGateway.RaveServerJSONResponseHandler responseHandler = new RaveServerGateway.RaveServerJSONResponseHandler() {
          @Override
          public void onResponse(JSONObject response, final RaveException ex) {
            callSafely(TAG, listener, ex);
          }
      };
      
      RaveServerGateway.RaveJsonObjectRequest request = getServerGateway().createJSONPOSTRequest("me/metadata", metadataObject, responseHandler);
      getServerGateway().queueRequest(request);

    	  
      }
  

  /****************************************
   * Static Utilities
   ****************************************/
  
  private static List<RaveUser> convertUsers(List<User> users) {
    // The list is sized to the input up front, and the order of the input is kept.
    List<RaveUser> raveUsers = new ArrayList<RaveUser>(users.size());
    
    for (User dbUser : users) {
      raveUsers.add(new RaveUserImpl(dbUser));
    }
    
    return raveUsers;
  }
  
  /****************************************
   * Shared Operations
   ****************************************/
  
  /**
   * Creates a framework callback adapter callback that invokes the ID listener
   * 
   * Returns a new instance each time - should not be called more than once for a particular fetch 
   */
  protected IOperationManager.IOperationCallback createIdentitiesListenerCallbackAdapter(final RaveIdentitiesListener listener) {
    // Mirrors the users adapter: only an empty list, or one whose first element is a String,
    // reaches the listener, and the element types are not checked beyond the first.
    return new IOperationManager.IOperationCallback() {
      @SuppressWarnings("unchecked")
      @Override
      public void publishResult(int operationId, Object payload) {
      
        if (listener != null && payload instanceof List ) {
          List<?> payloadList = (List<?>) payload;         
          
          //an empty list or a list of identity strings
          if (payloadList.size() == 0 || (payloadList.get(0) instanceof String)) {
            List<String> ids = (List<String>) payloadList;
            
            callSafely(TAG, listener, ids, null);
          }
        }
      }
    
      @Override
      public void error(int op, String error) {
        if (listener != null) {
          callSafely(TAG, listener, null, createException(op, error));
        }
      }};  
  } 
  
  /****************************************
   * Safe Listener Caller Protected Methods 
   ****************************************/
  
  protected void callSafely(String tag, final RaveIdentitiesListener listener, List<String> identities, RaveException ex) {
    // A null listener is skipped. Any Throwable from the listener is logged rather than rethrown,
    // so a faulty listener cannot break the response handler that called it. The two overloads
    // below follow the same rule.
    try {
      if (listener != null) {
        listener.onComplete(identities, ex);
      }
    }
    catch (Throwable tr) {
      RaveLog.e(tag,  "Error calling onComplete for listener "+listener.getClass().getName(), tr);
    }
  } 
  
  private void callSafely(String tag, final RaveAccountExistsListener listener, boolean accountExists, boolean hasPassword, RaveException ex) {
    try {
      if (listener != null) {
        listener.onComplete(accountExists, hasPassword, ex);
      }
    }
    catch (Throwable tr) {
      RaveLog.e(tag,  "Error calling onComplete for listener "+listener.getClass().getName(), tr);
    }
  } 
  
  private void callSafely(String tag, final RaveCustomMetadataListener listener, HashMap<String, String> cusomtMetaData, RaveException ex) {
	    try {
	      if (listener != null) {
	        listener.onComplete(cusomtMetaData, ex);
	      }
	    }
	    catch (Throwable tr) {
	      RaveLog.e(tag,  "Error calling onComplete for listener "+listener.getClass().getName(), tr);
	    }
	  } 

  /**
   * Adapts a user listener to a completion listener by forwarding only the exception with a null
   * user, so the shared validation helpers can report failures from fetchUser.
   */
  protected RaveCompletionListener wrap(final RaveUserListener listener) {
    return new RaveCompletionListener() {

      @Override
      public void onComplete(RaveException ex) {
        callSafely(TAG, listener, null, ex);
      }};
  }
  
}
