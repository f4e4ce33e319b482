/*
 * Drives the SDK's authentication requests: opening sessions by username, uuid, social token or
 * third-party entity, registering named or anonymous users, registering devices and deleting
 * sessions. Each public action builds a request, hands it to the AuthApiController from the
 * mediator and records the action in mState. Server answers return through the inner
 * ResponseProcessor, which reports success or failure with that state to one external listener. A
 * successful PostSessions stores the new SID here, in the controller and in the login manager's
 * cache. Session requests can ask the server to merge a cached anonymous user, and some merge
 * errors trigger one resend without the merge.
 */
package co.midalor.sdk.system;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.login.LoginProvider;
import co.midalor.sdk.system.dao.User;
import co.midalor.sdk.system.dao.UserDao;
import co.midalor.sdk.system.net.action.v2.auth.AuthApiController;
import co.midalor.sdk.system.net.action.v2.auth.IAuthApiResponseProcessor;
import co.midalor.sdk.system.net.action.v2.auth.PostDevice;
import co.midalor.sdk.system.net.action.v2.auth.PostRegister;
import co.midalor.sdk.system.net.action.v2.auth.PostSessions;
import co.midalor.sdk.system.net.action.v2.auth.pojo.PostDeviceResponseEntity;
import co.midalor.sdk.system.net.action.v2.auth.pojo.PostRegisterResponseEntity;
import co.midalor.sdk.system.net.action.v2.auth.pojo.PostSessionsResponseEntity;
import co.midalor.sdk.system.net.action.v2.enums.EnterType;
import co.midalor.sdk.system.net.action.v2.enums.UserKind;
import co.midalor.sdk.system.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.system.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.system.openudid.OpenUDIDGenerator;
import co.midalor.util.logger.RaveLog;

import java.util.Date;
import java.util.UUID;

public class RaveSessionManager {

	private static final String TAG = RaveSessionManager.class.getSimpleName();
	
    /**
     * The boolean return values are ignored by this class. The state passed is whatever mState
     * holds when the response is handled.
     */
    public static interface SessionsOperationCallback{
    	
    	public boolean actionSuccess(SessionState state,Object obj);
    	public boolean actionFailed(SessionState state,String error,int error_code);
    	
    }

	/**
	 * Only one listener is kept; while it is null, results and failures are dropped silently.
	 */
	private SessionsOperationCallback mExternalSessionOperationCallbackListener;

	private RaveSessionMediator mMediator;
	private String mSid;
	private String mDeviceId;
    private ResponseProcessor responseProcessor;
    
	private User mCurrentUser;
    /**
     * Held from createSession until its PostSessions response so a merge error can resend the same
     * request. Both are cleared on success or right after a resend.
     */
    PostSessions.PostSessionsEntityBuilder currentPostSessionsEntityBuilder;
	EnterType currentPostSessionsEnterType;
    
    /**
     * Last action issued; NONE until the first request.
     */
    private SessionState mState=SessionState.NONE;
    
    public enum SessionState {
    	NONE,
    	SIGN_UP,
    	CREATE_SESSION,
    	DELETE_SESSION,
    	DEVICE_REGISTER
    }

    /**
     * The mediator must already hold a context and a ManagersController that supplies an
     * AuthApiController, since the processor is registered on it here. The device id is computed
     * once and reused by later requests.
     */
    RaveSessionManager(RaveSessionMediator mediator){
    	this.mMediator=mediator;
	    this.mDeviceId=OpenUDIDGenerator.getOpenUDID(mMediator.getContext());
	    this.responseProcessor=new ResponseProcessor();
	    this.mMediator.getApiController(AuthApiController.class).setResultProcessor(responseProcessor);
	}
    	
    private class ResponseProcessor implements IAuthApiResponseProcessor{

		@Override
		public void Error(ErrorEntity result) {
			RaveLog.d(TAG,"ErrorEntity:"+result);
			boolean fallbackWithoutMerge = false;
			
			if (result.getError().getCode() == 452) {
				fallbackWithoutMerge = true;
				RaveLog.w(TAG,"Error 452 - Attempt to merge a user that was not anonymous");
			}
			else if (result.getError().getCode() == 453) {
				fallbackWithoutMerge = true;
				RaveLog.w(TAG,"Error 453 - Attempted to merge a user that did not share a device ID with the user that is being logged in");
			}
			else if (result.getError().getCode() == 454) {
				fallbackWithoutMerge = true;
				RaveLog.w(TAG,"Error 454 - Attempted to merge a user that has already been merged ");
			}
			else if (result.getError().getCode() == 416) {
				fallbackWithoutMerge = true;
				RaveLog.w(TAG,"Error 416 - Attempted to merge a user that doesn't exist");
			}
			else if (result.getError().getCode() == 401) {
				fallbackWithoutMerge = true;
				RaveLog.w(TAG,"Error 416 - Attempted to merge a user that doesn't exist");
			}
			else if (result.getError().getCode() == 121) {
				fallbackWithoutMerge = true;
				RaveLog.w(TAG,"Error 121 - Attempted to merge two anonymous accounts");
			}
			
			if (fallbackWithoutMerge) {
				// The builder and enter type are kept only between a createSession call and its
				// PostSessions response, and the request is resent at most once. If they are
				// missing, the error goes to the listener instead.
				if (currentPostSessionsEntityBuilder != null && currentPostSessionsEnterType != null) {
					// Removing the merge uuid turns the resend into a plain login for the
					// requested user.
					currentPostSessionsEntityBuilder.setMergeUserUUID(null);
				
					mMediator.getApiController(AuthApiController.class).postSessions(currentPostSessionsEnterType, currentPostSessionsEntityBuilder);
					// Cleared right after resending, so a second merge error on the retried
					// request reaches the listener instead of looping.
					currentPostSessionsEntityBuilder = null;
					currentPostSessionsEnterType = null;
		    		mState=SessionState.CREATE_SESSION;
				}
				else {
					RaveLog.e(TAG,"Need fallback for post session but no request builders available!");
					sendActionFailedMessage(mState, result.getError().getMessage(), result.getError().getCode());
				}
			}
			else {
				sendActionFailedMessage(mState, result.getError().getMessage(), result.getError().getCode());
			}
		}

		@Override
		public void DeleteSessions(BaseResponseEntity result) {
			RaveLog.d(TAG,"DeleteSessions:"+result);
			sendActionResult(mState, result);
		}

		@Override
		public void PostDevice(PostDeviceResponseEntity result) {
			RaveLog.d(TAG,"PostDevice complete:"+result);
			sendActionResult(mState, result);
		}

		@Override
		public void PostRegister(PostRegisterResponseEntity result) {
			RaveLog.d(TAG,"PostRegister complete:"+result);
			// The registered user is cached as the active user before the listener hears of it.
			MidaLor.getManager().getMeManager().getCache().saveUser(UserKind.ACTIVE, result.getData());		
			
			sendActionResult(mState, result);
		}

		@Override
		public void PostSessions(PostSessionsResponseEntity result) {
			RaveLog.d(TAG,"PostSession complete:"+result);
			// Cleared first so a later error is not treated as a retry of this finished request.
			currentPostSessionsEntityBuilder = null;
    		currentPostSessionsEnterType = null;
			
			mSid=result.getData().getSID();
			RaveLog.d(TAG,"sid received");
			
			// The controller needs the SID for later calls, and isSessionActive reads it from
			// there.
			mMediator.getApiController(AuthApiController.class).setSID(mSid);
			
			MidaLor.getManager().getLoginManager().cacheSID(mSid);
			
			sendActionResult(mState, result);
		}
		
	}
  
    
    public String getDeviceId(){
    	return this.mDeviceId;
    }
    
    public boolean isSessionActive(){
    	// True only while the controller holds a SID; clearPreviousSessionData, and so
    	// deleteSession, set it to null.
    	return mMediator.getApiController(AuthApiController.class).getSID()!=null;
    }
    
    public boolean checkIsNeedRegister(String username) {
    	// Counts local User rows whose Email equals the given name; zero rows gives true, meaning
    	// the user should be registered.
    	return mMediator.getDaoSession().getUserDao().queryBuilder().where(UserDao.Properties.Email.eq(username)).buildCount().count()==0;
    }
    
    private void sendActionFailedMessage(SessionState st,String message,int code){
    	if (mExternalSessionOperationCallbackListener!=null){
    		mExternalSessionOperationCallbackListener.actionFailed(st, message, code);
    	}

    }

    private void sendActionResult(SessionState st, Object result){
    	if (mExternalSessionOperationCallbackListener!=null){
    		mExternalSessionOperationCallbackListener.actionSuccess(st,result);
    	}
    }

	/**
	 * The short overloads fill missing arguments with null and, where no app id is given, the
	 * configured application ID.
	 */
	public void createSession(String userLogin){
        this.createSession(null, userLogin, null, RaveSettings.get(RaveSettings.General.ApplicationID));
	}

	public void createSession(String userLogin, String AppUUID){
        this.createSession(null, userLogin, null, AppUUID);
	}
	
	public void createSession(EnterType type) {
        this.createSession(type, null, null, RaveSettings.get(RaveSettings.General.ApplicationID));
	}
	
	public void createSession(EnterType type, String userLogin) {
        this.createSession(type, userLogin, null, RaveSettings.get(RaveSettings.General.ApplicationID));
	}
	
	public void createSession(EnterType type, String userLogin, String userUUID, String AppUUID) {
        RaveLog.d(TAG,"createSession "+ type +" " + userLogin + " " + userUUID + " " + AppUUID);
        
		PostSessions.PostSessionsEntityBuilder requestBuilder = new PostSessions.PostSessionsEntityBuilder();
        requestBuilder.setAppUUID(AppUUID).setDeviceIdentifier(mDeviceId);
		if (type != null) {
			// For GPLUS, FACEBOOK and TWITTER a null or empty token ends the call with code 0
			// through the listener, before any request is sent and without touching mState or the
			// retry fields.
			switch (type) {
				case GPLUS: {
					String thirdPartyToken = MidaLor.authenticationManager.getToken("Google+");
					if (thirdPartyToken != null && !"".equals(thirdPartyToken)) {
						requestBuilder.setGplusToken(thirdPartyToken);
					}
					else {
						sendActionFailedMessage(mState, "Google+ token missing", 0);
						return;
					}
			        break;
				}
				case FACEBOOK: {
					String thirdPartyToken = MidaLor.authenticationManager.getToken("Facebook");
					if (thirdPartyToken != null && !"".equals(thirdPartyToken)) {
						requestBuilder.setFacebookToken(thirdPartyToken);
					}
					else {
						sendActionFailedMessage(mState, "Facebook token missing", 0);
						return;
					}
					break;
				}	
				case TWITTER: {
					String thirdPartyToken = MidaLor.authenticationManager.getToken("Twitter", LoginProvider.TokenType.TOKEN_ACCESS);
					String thirdPartySecretToken = MidaLor.authenticationManager.getToken("Twitter", LoginProvider.TokenType.TOKEN_SECRET);

					if (thirdPartyToken != null && !"".equals(thirdPartyToken)) {
						if (thirdPartySecretToken != null && !"".equals(thirdPartySecretToken)) {
							requestBuilder.setTwitterKey(thirdPartyToken);
							requestBuilder.setTwitterSecret(thirdPartySecretToken);
						}
						else {
							sendActionFailedMessage(mState, "Twitter secret token missing", 0);
							return;
						}
					}
					else {
						sendActionFailedMessage(mState, "Twitter access token missing", 0);
						return;
					}
					break;
				}
				// THIRD_PARTY adds no credentials at this point.
				case THIRD_PARTY:
					break;
				default:{
		            // Any other type needs a login or uuid; with both null the listener gets code
		            // 0 and nothing is sent.
		            if (userLogin == null && userUUID == null) {
		                RaveLog.e(TAG, "No social network credentials provided, no username and no uuid! Can not create session.");
		                sendActionFailedMessage(mState, "No social network credentials provided, no username and no uuid! Can not create session.", 0);
		                return;
		            }
		            break;
				}	
			}
		}
		else{
            // With no type, a given uuid takes precedence and the username is only sent when the
            // uuid is null.
            if (userUUID != null) {
                requestBuilder.setUserUUID(userUUID);
            } else {
                requestBuilder.setUsername(userLogin);
            }
		}

        String oldUserUUID = MidaLor.getManager().getLoginManager().getCachedRaveID();
        boolean wasAnon = MidaLor.getManager().getLoginManager().getCachedIsAnon();
        boolean hasCachedSession = MidaLor.getManager().getLoginManager().getCachedSID()!=null;

        // Merge only when a cached SID exists and the cached user was anonymous and differs from
        // the requested uuid. Example: cached "a1", anonymous, request for "b2" merges "a1";
        // requesting "a1" or having a non-anonymous cached user gives no merge.
        if (hasCachedSession && oldUserUUID != null && !oldUserUUID.equals(userUUID) && wasAnon) {
            requestBuilder.setMergeUserUUID(oldUserUUID);
        }

        // Stored before sending so the Error handler can rebuild the request if the merge fails.
        currentPostSessionsEntityBuilder=requestBuilder;
        currentPostSessionsEnterType=type;
		mMediator.getApiController(AuthApiController.class).postSessions(type, requestBuilder);
		mState=SessionState.CREATE_SESSION;
	}
    
        /**
         * Same flow as createSession, with the entity attached under the given source. The merge
         * check here does not compare against a requested uuid, so any cached anonymous user with
         * a cached SID is merged.
         */
        public void createSessionForThirdPartyService(String source, Object entity, String AppUUID) {
            RaveLog.d(TAG,"createSessionForThirdPartyService "+ source + " " + AppUUID);
            
            PostSessions.PostSessionsEntityBuilder requestBuilder = new PostSessions.PostSessionsEntityBuilder();
            requestBuilder.setAppUUID(AppUUID).setDeviceIdentifier(mDeviceId)
                .setSource(source)
                    .setThirdPartyEntity(source,entity);
                

            String oldUserUUID = MidaLor.getManager().getLoginManager().getCachedRaveID();
            boolean wasAnon = MidaLor.getManager().getLoginManager().getCachedIsAnon();
            boolean hasCachedSession = MidaLor.getManager().getLoginManager().getCachedSID()!=null;

            if (hasCachedSession && oldUserUUID != null && wasAnon) {
            	requestBuilder.setMergeUserUUID(oldUserUUID);
            }

            currentPostSessionsEntityBuilder=requestBuilder;
            currentPostSessionsEnterType=EnterType.THIRD_PARTY;

            mMediator.getApiController(AuthApiController.class).postSessions(EnterType.THIRD_PARTY, requestBuilder);
            mState=SessionState.CREATE_SESSION;
            
        }
        
        /**
         * These overloads delegate to the five-argument form, passing null for what they omit.
         */
        public void registerNewUser(EnterType type,String displayName){
        	registerNewUser(type, displayName, null, null, null);
        }
        
        public void registerNewUser(EnterType type,String displayName,String userName){
        	registerNewUser(type, displayName, userName, null, null);
        }
        
        public void registerNewUser(EnterType type,String displayName,String userName,String email){
        	registerNewUser(type, displayName, userName, email, null);
        }
        
        public void registerNewUser(String displayName,String userName,String email,Date birthdate){
        	registerNewUser(null, displayName, userName, email, birthdate);
        }

        public void registerNewUserUsingThirdPartyService(String source, Object entity) {
            RaveLog.d(TAG,"signUpForThirdPartService spurce:"+source+" entityMap:"+entity);

            // Clears the controller's SID and secret key first, then registers under a freshly
            // generated uuid with the THIRD_PARTY enter type.
            clearPreviousSessionData();
            
            PostRegister.PostRegisterEntityBuilder requestBuilder = new PostRegister.PostRegisterEntityBuilder(createUUID(),EnterType.THIRD_PARTY);
            requestBuilder.setDeviceName(android.os.Build.MODEL)
                          .setDeviceIdentifier(mDeviceId)
                          .setAppUuid(RaveSettings.get("RaveApplicationID"))
                          .setSource(source)
                          .setThirdPartyEntity(source, entity);

            mMediator.getApiController(AuthApiController.class).postRegister(EnterType.THIRD_PARTY, requestBuilder);
            mState=SessionState.SIGN_UP;

        }
        
        
        /**Creates a new user for the given enter type*/
        public void registerNewUser(EnterType type,String displayName,String userName,String email,Date birthdate) {
	        
	        RaveLog.d(TAG,"enter type:"+type +" displayName:"+displayName+" userName:"+userName+" email:"+email + " date:" + birthdate );

	        // Dropping the old SID and secret key first means the sign-up does not carry the
	        // previous session's credentials in the controller.
	        clearPreviousSessionData();
	        
	        PostRegister.PostRegisterEntityBuilder requestBuilder = new PostRegister.PostRegisterEntityBuilder(createUUID(),type);
	        	requestBuilder.setDeviceName(android.os.Build.MODEL)
		        .setDeviceIdentifier(mDeviceId)
		        .setAppUuid(RaveSettings.get("RaveApplicationID"))
		        .setUserDislayName(displayName)
		        .setUsername(userName);
	        
			// A null type, or a type outside GPLUS, FACEBOOK and TWITTER, sends name, email and
			// birthdate.
			if (type != null) {
				switch (type) {
					case GPLUS: {
						// Social tokens are passed as returned, without the null or empty check
						// that createSession makes, and name, email and birthdate are not sent for
						// these types.
						requestBuilder.setGplusToken(MidaLor.authenticationManager.getToken("Google+"));
				        break;
					}
					case FACEBOOK: {
						requestBuilder.setFacebookToken(MidaLor.authenticationManager.getToken("Facebook"));
						break;
					}	
					case TWITTER: {
						String thirdPartyToken = MidaLor.authenticationManager.getToken("Twitter", LoginProvider.TokenType.TOKEN_ACCESS);
						String thirdPartySecretToken = MidaLor.authenticationManager.getToken("Twitter", LoginProvider.TokenType.TOKEN_SECRET);

						requestBuilder.setTwitterKey(thirdPartyToken);
						requestBuilder.setTwitterSecret(thirdPartySecretToken);
						break;
					}
					default:{
						requestBuilder.setName(userName)
						.setEmail(email)
						.setBirthdate(birthdate);
						break;
					}	
				}
			}
			else {
				requestBuilder.setName(userName)
				.setEmail(email)
				.setBirthdate(birthdate);
			}

			// The type travels with the request, so a null type reaches the controller as null.
			mMediator.getApiController(AuthApiController.class).postRegister(type,requestBuilder);
			mState=SessionState.SIGN_UP;


	    }
        
        /**create anonymous user*/
        public void registerNewAnonymousUser(String uuid) {
        	
	        clearPreviousSessionData();
	        
	        // The caller supplies the uuid; only device and application data go with it.
	        PostRegister.PostRegisterEntityBuilder requestBuilder = new PostRegister.PostRegisterEntityBuilder(uuid);
	        	requestBuilder.setDeviceName(android.os.Build.MODEL)
		        .setDeviceIdentifier(mDeviceId)
		        .setAppUuid(RaveSettings.get("RaveApplicationID"));

	        mMediator.getApiController(AuthApiController.class).postRegister(null,requestBuilder);
	        mState=SessionState.SIGN_UP;
	    }
        
        public static String createUUID() {
        	// A 36-character UUID string minus its four dashes leaves 32 hexadecimal characters.
        	return UUID.randomUUID().toString().replace("-", "");
        }
	    
	    /**
	     * Destroy User session
	     */
	    public void deleteSession(){
	    	// The delete request is issued first; the local SID and secret key are cleared after
	    	// it.
	    	mMediator.getApiController(AuthApiController.class).deleteSessions();
	    	clearPreviousSessionData();
	    	mState=SessionState.DELETE_SESSION;
	    }

	    public void setSessionCallbackListener(SessionsOperationCallback
                                                       externalSessionOperationCallbackListener) {
	    	this.mExternalSessionOperationCallbackListener = externalSessionOperationCallbackListener;
	    }
	    
	    
	    /**
	     * Uses the device id passed in rather than the stored mDeviceId, together with the given
	     * name as username.
	     */
	    public void registerDevice(String deviceId,String name){
	    	clearPreviousSessionData();
	    	PostDevice.PostDeviceEntityBuilder requestBuilder=new PostDevice.PostDeviceEntityBuilder();
	    	requestBuilder.setUsername(name)
	    	.setDeviceName(android.os.Build.MODEL)
            .setDeviceIdentifier(deviceId);
	    	
			mMediator.getApiController(AuthApiController.class).postDevice(requestBuilder);
			mState=SessionState.DEVICE_REGISTER;

	    }
	    
	    /**
	     * Called by each register method and by deleteSession; the SID is nulled on the
	     * controller, so isSessionActive turns false.
	     */
	    private void clearPreviousSessionData(){
	    	mMediator.getApiController(AuthApiController.class).setSID(null);
			mMediator.getApiController(AuthApiController.class).setSecretKey(null);
	    }
    
    
}
