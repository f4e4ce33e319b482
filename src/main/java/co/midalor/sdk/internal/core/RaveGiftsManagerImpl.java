/*
 * Exposes the gifts API: it reads gift types, received gifts and gift requests from local caches,
 * and it sends, requests, accepts, rejects, grants and ignores gifts on the server. Each cached
 * record is wrapped in a public Impl object, and a fresh list is built on every read. Work handed
 * to the internal me, application and common managers follows one order: an adapter callback is
 * installed with setOperationCallback, and only then is the operation started. Accept, reject,
 * grant and ignore instead build JSON requests against the /me paths, after first removing the
 * cached entry. The share-and-gift methods chain three steps: sharing, sending to the contacts the
 * share reached, and attaching the gift key to the share requests. Each public API method begins
 * with assertInitialized.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftType;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForSendExternalGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContainerForSendOrRequestGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForGetAndDeleteGiftContentResponseEntity;
import co.midalor.util.logger.RaveLog;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveGiftsManagerImpl extends RaveCoreSupport implements RaveGiftsManager {
    /**
     * String.format fills each template with a gift or request id, so gift id "g1" gives
     * "/me/gifts/g1". Accept and reject use the gifts path and differ only in verb (PUT versus
     * DELETE); grant and ignore do the same on the requests path.
     */
    private static final String PATH_ME_GIFTS = "/me/gifts/%s";
    private static final String PATH_ME_REQUESTS = "/me/requests/%s";

    /**
     * Maximum number of recipients for one send or request call, checked against the list size
     * before anything is queued. A list of 20 passes; a list of 21 gets a RaveException through
     * the listener with null result lists, and no operation starts.
     */
    private static final int GIFT_LIMIT = 20;

    protected static final String TAG = "RaveGiftsManager";

    public RaveGiftsManagerImpl(Context ctx) {
        super(ctx);
    }

    /**
     * Each callSafely overload serves one listener shape and follows the same rule: a null
     * listener is skipped, and any Throwable from onComplete is logged under the given tag. A
     * client listener failure therefore does not escape into the network or sharing callbacks that
     * call it.
     */
    protected void callSafely(String tag, List<String> giftIds, List<String> failIds, List<String> failMsgs,
            RaveGiftResultListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(giftIds, failIds, failMsgs, error);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }
    
    /**
     * Reports gift content as the gift key plus the request id it was fetched for.
     * fetchGiftContentForShareInstall passes null for both when there is nothing to fetch.
     */
    protected void callSafely(String tag, String giftKey, String requestId, RaveGiftContentListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(giftKey, requestId, error);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Used by sendGiftWithKeyToContacts to report the recipient-limit error with a null result
     * list.
     */
    protected void callSafely(String tag, List<RaveContactGiftResult> results, RaveContactsGiftResultListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(results, error);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Final report of both share-and-gift chains. Shares come from the sharing step and results
     * from the contact send; results is null when sharing or sending failed.
     */
    protected void callSafely(String tag, List<RaveSharingManager.RaveShareRequest> shares, List<RaveContactGiftResult> results,
            RaveGiftAndShareResultListener listener, RaveException error) {
        if (listener != null) {
            try {
                listener.onComplete(shares, results, error);
            } catch (Throwable t) {
                RaveLog.e(tag, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Reads only the application manager's cached types and makes no server call. Each GiftType is
     * wrapped in a new RaveGiftTypeImpl, and adding to or removing from the returned list does not
     * change the cached list.
     */
    @Override
    public List<RaveGiftType> getGiftTypes() {
        assertInitialized();

        List<GiftType> cachedTypes = MidaLor.getManager().getApplicationManager().getGiftsTypeList();
        List<RaveGiftType> giftTypes = new ArrayList<RaveGiftType>();
        for (GiftType g : cachedTypes) {
            giftTypes.add(new RaveGiftTypeImpl(g));
        }

        return giftTypes;
    }

    /**
     * Returns null when the cached lookup by name finds nothing; no server lookup is attempted.
     */
    @Override
    public RaveGiftType getGiftTypeByName(String giftTypeName) {
        assertInitialized();

        GiftType g = MidaLor.getManager().getApplicationManager().getGiftsTypeByName(giftTypeName);
        if (g != null) {
            return new RaveGiftTypeImpl(g);
        }

        return null;
    }

    /**
     * Same as getGiftTypeByName, but matches the cached type by key.
     */
    @Override
    public RaveGiftType getGiftTypeByKey(String giftTypeKey) {
      assertInitialized();

      GiftType g = MidaLor.getManager().getApplicationManager().getGiftsTypeByKey(giftTypeKey);
      if (g != null) {
          return new RaveGiftTypeImpl(g);
      }

      return null;
  }

    /**
     * The completion adapter is installed before the application manager's getGiftTypes operation
     * starts, so the listener is in place when that operation reports. getGiftTypes on this class
     * is a separate, synchronous cache read.
     */
    @Override
    public void updateGiftTypes(RaveCompletionListener listener) {
        assertInitialized();

        MidaLor.getManager().getApplicationManager().setOperationCallback(
                createCompletionCallback(TAG, listener) );
        MidaLor.getManager().getApplicationManager().getGiftTypes();
    }

    /**
     * Reads the me manager's cached gifts and wraps each Gift in a RaveGiftImpl.
     */
    @Override
    public List<RaveGift> getGifts() {
        assertInitialized();

        List<Gift> cachedGifts = MidaLor.getManager().getMeManager().getCache().loadGifts();
        List<RaveGift> raveGifts = new ArrayList<RaveGift>();
        for (Gift g : cachedGifts) {
            raveGifts.add(new RaveGiftImpl(g));
        }

        return raveGifts;
    }

    /**
     * Same order as updateGiftTypes, but on the me manager: callback first, then the gifts fetch.
     */
    @Override
    public void updateGifts(RaveCompletionListener listener) {
        assertInitialized();

        MidaLor.getManager().getMeManager().setOperationCallback(
                createCompletionCallback(TAG, listener) );
        MidaLor.getManager().getMeManager().getGifts();
    }

    /**
     * Returns null for an id not in the cache; this method never contacts the server.
     */
    @Override
    public RaveGift getGiftById(String giftId) {
        assertInitialized();

        Gift g = MidaLor.getManager().getMeManager().getCache().loadGiftByUuid(giftId);
        if (g == null) {
            return null;
        }

        return new RaveGiftImpl(g);
    }

    @Override
    public RaveGiftRequest getGiftRequestById(String requestId) {
        assertInitialized();

        GiftRequest r = MidaLor.getManager().getMeManager().getCache().loadGiftRequestByUuid(requestId);
        if (r == null) {
            return null;
        }

        return new RaveGiftRequestImpl(r);
    }

    /**
     * Turns me-manager send and request results into RaveGiftResultListener calls. publishResult
     * acts only on a ContainerForSendOrRequestGiftResponseEntity; for any other result object the
     * listener is not called.
     */
    private IOperationManager.IOperationCallback createCallback(final RaveGiftResultListener listener) {
        return new IOperationManager.IOperationCallback() {

            @Override
            public void publishResult(int id, Object result) {
                if (listener == null) {
                    return;
                }

                if (result instanceof ContainerForSendOrRequestGiftResponseEntity) {
                    ContainerForSendOrRequestGiftResponseEntity response = (ContainerForSendOrRequestGiftResponseEntity) result;
                    
                    // Failed entries are split into two parallel lists, so index i of failIds
                    // matches index i of failMsgs. For example, failures (u1,"m1") and (u2,"m2")
                    // give failIds [u1,u2] and failMsgs [m1,m2]. Succeeded ids are passed on
                    // unchanged.
                    List<String> failIds = new ArrayList<String>();
                    List<String> failMsgs = new ArrayList<String>();
                    for (ContainerForSendOrRequestGiftResponseEntity.SendGiftFailure f : response.failed) {
                        failIds.add(f.uuid);
                        failMsgs.add(f.msg);
                    }
                    
                    try {
                        listener.onComplete(response.succeeded, failIds, failMsgs, null);
                    } catch (Throwable t) {
                        RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                    }
                }
            }

            // On failure all three result lists are null, and the exception comes from
            // createException with the reported code and message.
            @Override
            public void error(int code, String message) {
                if (listener == null) {
                    return;
                }
                try {
                    listener.onComplete(null, null, null, createException(code, message));
                } catch (Throwable t) {
                    RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                }
            }
        };
    }
    
    /**
     * Adapter for external-contact sends. The response holds one uid list per network, and these
     * are repackaged as RaveContactGiftResult entries under fixed network labels.
     */
    private IOperationManager.IOperationCallback createCallback(final RaveContactsGiftResultListener listener) {
        return new IOperationManager.IOperationCallback() {

            @Override
            public void publishResult(int id, Object result) {
                if (listener == null) {
                    return;
                }

                if (result instanceof ContainerForSendExternalGiftResponseEntity) {
                    ContainerForSendExternalGiftResponseEntity response = (ContainerForSendExternalGiftResponseEntity) result;
                    
                    List<RaveContactGiftResult> givenList = new ArrayList<RaveContactGiftResult>();
                    // Both entries are added whatever their uid lists hold, so on success the
                    // listener always receives a two-element list in this order.
                    givenList.add(new RaveContactGiftResult("Facebook", response.facebook_uids));
                    givenList.add(new RaveContactGiftResult("Google+", response.gplus_uids));
                    
                    try {
                        listener.onComplete(givenList, null);
                    } catch (Throwable t) {
                        RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                    }
                }
            }

            @Override
            public void error(int code, String message) {
                if (listener == null) {
                    return;
                }
                try {
                    listener.onComplete(null, createException(code, message));
                } catch (Throwable t) {
                    RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                }
            }
        };
    }
    
    
    /**
     * Adapter for gift-key operations on the common manager. Fetch and detach both report a
     * ContainerForGetAndDeleteGiftContentResponseEntity, and only its gift_key is forwarded.
     */
    private IOperationManager.IOperationCallback createCallback(final RaveGiftKeyListener listener) {
        return new IOperationManager.IOperationCallback() {

            @Override
            public void publishResult(int id, Object result) {
                if (listener == null) {
                    return;
                }
                
                if (result instanceof ContainerForGetAndDeleteGiftContentResponseEntity) {
                    ContainerForGetAndDeleteGiftContentResponseEntity response = (ContainerForGetAndDeleteGiftContentResponseEntity) result;
                    try {
                        listener.onComplete(response.gift_key, null);
                    } catch (Throwable t) {
                        RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                    }
                }
            }

            @Override
            public void error(int code, String message) {
                if (listener == null) {
                    return;
                }
                try {
                    listener.onComplete(null, createException(code, message));
                } catch (Throwable t) {
                    RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
                }
            }
        };
    }

    /**
     * Checks run in order and stop at the first that fails. A null giftTypeId or null userIds only
     * logs, and the listener is not called; an oversized list is reported through the listener.
     * Otherwise the callback is set to this listener's adapter, or to null when there is no
     * listener, right before sendGiftById.
     */
    @Override
    public void sendGiftToUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();

        if (giftTypeId == null) {
            RaveLog.e(TAG, "Required parameter giftTypeId null for sendGiftToUsersById");
        } else if (userIds == null) {
            RaveLog.e(TAG, "Required parameter userIds null for sendGiftToUsersById");
        } else if (userIds.size() > GIFT_LIMIT) {
            callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
        } else {
            if (listener != null) {
                MidaLor.getManager().getMeManager().setOperationCallback( createCallback(listener) );
            } else {
                MidaLor.getManager().getMeManager().setOperationCallback(null);
            }
            MidaLor.getManager().getMeManager().sendGiftById(giftTypeId, userIds);
        }
    }
    
    /**
     * Same check order and callback handling as sendGiftToUsersById, but the type is given by key
     * and sent with sendGiftByKey.
     */
    @Override
    public void sendGiftWithKeyToUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();

        if (giftTypeKey == null) {
            RaveLog.e(TAG, "Required parameter giftTypeKey null for sendGiftToUsersWithKey");
        } else if (userIds == null) {
            RaveLog.e(TAG, "Required parameter userIds null for sendGiftToUsersWithKey");
        } else if (userIds.size() > GIFT_LIMIT) {
            callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
        } else {
            if (listener != null) {
                MidaLor.getManager().getMeManager().setOperationCallback( createCallback(listener) );
            } else {
                MidaLor.getManager().getMeManager().setOperationCallback(null);
            }
            MidaLor.getManager().getMeManager().sendGiftByKey(giftTypeKey, userIds);
        }
    }

    /**
     * Besides the null checks, this variant logs and stops when giftType.canGift() is false. Users
     * are reduced to their Rave ids in list order, and sendGiftToUsersById then repeats its own
     * null and limit checks on that derived list.
     */
    @Override
    public void sendGiftToUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener) {
        assertInitialized();

        if (giftType == null) {
            RaveLog.e(TAG, "Required parameter giftType should not be null in sendGiftToUsers");
        } else if (!giftType.canGift()) {
            RaveLog.e(TAG, "Gift type " + giftType.getName() + " cannot be gifted");
        } else if (users == null) {
            RaveLog.e(TAG, "Required parameter users should not be null in sendGiftToUsers");
        } else if (users.size() > GIFT_LIMIT) {
            callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
        } else {
            List<String> userIds = new ArrayList<String>(users.size());
            for (RaveUser u : users) {
                userIds.add(u.getRaveId());
            }

            sendGiftToUsersById(giftType.getId(), userIds, listener);
        }
    }

    /**
     * Unwraps the gift to its id and passes it to acceptGiftById; a null gift only logs.
     */
    @Override
    public void acceptGift(RaveGift gift, RaveCompletionListener listener) {
        assertInitialized();

        if (gift == null) {
            RaveLog.e(TAG, "Required parameter giftRequest is null for acceptGift");
        } else {
            acceptGiftById(gift.getGiftId(), listener);
        }
    }

    @Override
    public void acceptGiftById(String giftId, final RaveCompletionListener listener) {
        assertInitialized();

        if (giftId == null) {
            RaveLog.e(TAG, "Required parameter giftId is null for acceptGiftById");
        } else {
            // The cached gift is deleted before the request is queued. getGifts and getGiftById
            // stop returning it at once, and the deletion stands whatever the server later
            // answers.
            MidaLor.getManager().getMeManager().getCache().deleteGift(giftId);

            // Sends a PUT with no body to the gift's path. The response body is not read; only the
            // error, null on success, reaches the listener. The request is built with the
            // inherited getServerGateway() and queued on the global manager's gateway.
            Request<?> jsonRequest = getServerGateway().createJSONPUTRequest(
                    String.format(PATH_ME_GIFTS, giftId),
                    null,
                    new RaveServerGateway.RaveServerJSONResponseHandler() {

                        @Override
                        public void onResponse(JSONObject response, RaveException error) {
                            callSafely(TAG, listener, error);
                        }
                    });
            // The persistent retry policy is set before queueing, so the queued request carries
            // it.
            jsonRequest.setRetryPolicy(RaveServerGateway.getPersistentRetryPolicy());
            MidaLor.getManager().getServerGateway().queueRequest(jsonRequest);
        }
    }

    /**
     * Unwraps the gift to its id and passes it to rejectGiftById; a null gift only logs.
     */
    @Override
    public void rejectGift(RaveGift gift, RaveCompletionListener listener) {
        assertInitialized();

        if (gift == null) {
            RaveLog.e(TAG, "Required parameter giftRequest is null for rejectGift");
        } else {
            rejectGiftById(gift.getGiftId(), listener);
        }
    }

    @Override
    public void rejectGiftById(String giftId, final RaveCompletionListener listener) {
        assertInitialized();

        if (giftId == null) {
            RaveLog.e(TAG, "Required parameter giftId is null for rejectGiftById");
        } else {
            // As in acceptGiftById, the cache removal comes before the server call.
            MidaLor.getManager().getMeManager().getCache().deleteGift(giftId);
            
            // DELETE on the same path that acceptGiftById sends a PUT to; the verb alone separates
            // reject from accept.
            Request<?> jsonRequest = getServerGateway().createJSONDELETERequest(
                    String.format(PATH_ME_GIFTS, giftId),
                    null,
                    new RaveServerGateway.RaveServerJSONResponseHandler() {

                        @Override
                        public void onResponse(JSONObject response, RaveException error) {
                            callSafely(TAG, listener, error);
                        }
                    });
            jsonRequest.setRetryPolicy(RaveServerGateway.getPersistentRetryPolicy());
            MidaLor.getManager().getServerGateway().queueRequest(jsonRequest);

        }
    }

    /**
     * Reads the me manager's cached gift requests and wraps each in a RaveGiftRequestImpl.
     */
    @Override
    public List<RaveGiftRequest> getGiftRequests() {
        assertInitialized();

        List<GiftRequest> cachedRequests = MidaLor.getManager().getMeManager().getCache().loadGiftRequests();
        List<RaveGiftRequest> raveGiftRequests = new ArrayList<RaveGiftRequest>();
        for (GiftRequest r : cachedRequests) {
            raveGiftRequests.add(new RaveGiftRequestImpl(r));
        }

        return raveGiftRequests;
    }

    /**
     * Installs the callback first, then starts the me manager's gift-request fetch.
     */
    @Override
    public void updateGiftRequests(RaveCompletionListener listener) {
        assertInitialized();

        MidaLor.getManager().getMeManager().setOperationCallback(
                createCompletionCallback(TAG, listener) );
        MidaLor.getManager().getMeManager().getGiftRequests();
    }

    /**
     * Same checks as the send variants, but the adapter is installed even when the listener is
     * null. In that case its methods return early without reporting.
     */
    @Override
    public void requestGiftFromUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();

        if (giftTypeId == null) {
            RaveLog.e(TAG, "Required parameter giftTypeId null for requestGiftFromUsersById");
        } else if (userIds == null) {
            RaveLog.e(TAG, "Required parameter userIds is null for requestGiftFromUsersById");
        } else if (userIds.size() > GIFT_LIMIT) {
            callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
        } else {
            MidaLor.getManager().getMeManager().setOperationCallback( createCallback(listener) );
            MidaLor.getManager().getMeManager().requestGiftById(giftTypeId, userIds);
        }
    }
    
    /**
     * Key-based form of requestGiftFromUsersById, started through requestGiftByKey.
     */
    @Override
    public void requestGiftWithKeyFromUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener) {
        assertInitialized();

        if (giftTypeKey == null) {
            RaveLog.e(TAG, "Required parameter giftTypeId null for requestWithKeyGiftFromUsers");
        } else if (userIds == null) {
            RaveLog.e(TAG, "Required parameter userIds is null for requestGiftFromUsersWithKey");
        } else if (userIds.size() > GIFT_LIMIT) {
            callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
        } else {
            MidaLor.getManager().getMeManager().setOperationCallback( createCallback(listener) );
            MidaLor.getManager().getMeManager().requestGiftByKey(giftTypeKey, userIds);
        }
    }

    /**
     * Logs and stops when giftType.canRequest() is false. Otherwise users are mapped to Rave ids
     * in order and the request is delegated to requestGiftFromUsersById.
     */
    @Override
    public void requestGiftFromUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener) {
        assertInitialized();

        if (giftType == null) {
            RaveLog.e(TAG, "Required parameter giftType should not be null in requestGiftFromUsers");
        } else if (!giftType.canRequest()) {
            RaveLog.e(TAG, "Gift Type " + giftType.getName() + " cannot be requested");
        } else if (users == null) {
            RaveLog.e(TAG, "Require parameter users should not be null in requestGiftFromUsers");
        } else if (users.size() > GIFT_LIMIT) {
            callSafely(TAG, null, null, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
        } else {
            ArrayList<String> userIds = new ArrayList<String>(users.size());
            for (RaveUser u : users) {
                userIds.add(u.getRaveId());
            }

            requestGiftFromUsersById(giftType.getId(), userIds, listener);
        }
    }

    /**
     * Unwraps the request to its id and passes it to grantGiftRequestById; a null request only
     * logs.
     */
    @Override
    public void grantGiftRequest(RaveGiftRequest giftRequest,  RaveCompletionListener listener) {
        assertInitialized();

        if (giftRequest == null) {
            RaveLog.e(TAG, "Required parameter giftRequest is null for grantGiftRequest");
        } else {
            grantGiftRequestById(giftRequest.getRequestId(), listener);
        }
    }

    @Override
    public void grantGiftRequestById(String requestId, final RaveCompletionListener listener) {
        assertInitialized();

        if (requestId == null) {
            RaveLog.e(TAG, "Required parameter requestId is null for grantGiftRequestById");
        } else {
            // The cached request is removed first, as in acceptGiftById.
            MidaLor.getManager().getMeManager().getCache().deleteGiftRequest(requestId);

            // The PUT body carries one flag read from settings. With AutoSendGiftOnGrantedRequest
            // true the body is {"add_gifts":true}; otherwise it is {"add_gifts":false}.
            boolean autoSendGifts = RaveSettings.getAsBoolean(RaveSettings.General.AutoSendGiftOnGrantedRequest);
            JSONObject jsonParams = null;
            try {
                jsonParams = new JSONObject().put("add_gifts", autoSendGifts);
            } catch (JSONException e) {
                // If the body cannot be built, the listener gets the wrapped JSONException and no
                // request is queued, although the cached request has already been deleted.
                callSafely(TAG, listener, new RaveException(e));
                return;
            }

            Request<?> jsonRequest = getServerGateway().createJSONPUTRequest(
                    String.format(PATH_ME_REQUESTS, requestId),
                    jsonParams,
                    new RaveServerGateway.RaveServerJSONResponseHandler() {

                        @Override
                        public void onResponse(JSONObject response, RaveException error) {
                            callSafely(TAG, listener, error);
                        }
                    });
            jsonRequest.setRetryPolicy(RaveServerGateway.getPersistentRetryPolicy());
            MidaLor.getManager().getServerGateway().queueRequest(jsonRequest);


        }
    }

    /**
     * Unwraps the request to its id and passes it to ignoreGiftRequestById; a null request only
     * logs.
     */
    @Override
    public void ignoreGiftRequest(RaveGiftRequest giftRequest,  RaveCompletionListener listener) {
        assertInitialized();

        if (giftRequest == null) {
            RaveLog.e(TAG, "Required parameter giftRequest is null for ignoreGiftRequest");
        } else {
            ignoreGiftRequestById(giftRequest.getRequestId(), listener);
        }
    }

    @Override
    public void ignoreGiftRequestById(String requestId, final RaveCompletionListener listener) {
        assertInitialized();

        if (requestId == null) {
            RaveLog.e(TAG, "Required parameter requestId is null for ignoreGiftRequestById");
        } else {
            // Ignoring removes the cached request, then sends a DELETE with no body to the
            // request's path, mirroring rejectGiftById.
            MidaLor.getManager().getMeManager().getCache().deleteGiftRequest(requestId);

            Request<?> jsonRequest = getServerGateway().createJSONDELETERequest(
                    String.format(PATH_ME_REQUESTS, requestId),
                    null,
                    new RaveServerGateway.RaveServerJSONResponseHandler() {

                        @Override
                        public void onResponse(JSONObject response, RaveException error) {
                            callSafely(TAG, listener, error);
                        }
                    });
            jsonRequest.setRetryPolicy(RaveServerGateway.getPersistentRetryPolicy());
            MidaLor.getManager().getServerGateway().queueRequest(jsonRequest);
        }
    }
    
    /**
     * Contact form of the key send, with the same check order and null-listener handling. The
     * operation runs through sendGiftExternalByKey, and results arrive through the contacts
     * adapter.
     */
    @Override
    public void sendGiftWithKeyToContacts(String giftTypeKey, List<RaveContact> contacts, RaveContactsGiftResultListener listener) {
        assertInitialized();

        if (giftTypeKey == null) {
            RaveLog.e(TAG, "Required parameter giftTypeKey null for sendGiftToContactsWithKey");
        } else if (contacts == null) {
            RaveLog.e(TAG, "Required parameter userIds null for sendGiftToContactsWithKey");
        } else if (contacts.size() > GIFT_LIMIT) {
            callSafely(TAG, null, listener, new RaveException("Number of gift recipients is greater than max (" + GIFT_LIMIT + ")"));
        } else {
            if (listener != null) {
                MidaLor.getManager().getMeManager().setOperationCallback(createCallback(listener));
            } else {
                MidaLor.getManager().getMeManager().setOperationCallback(null);
            }
            MidaLor.getManager().getMeManager().sendGiftExternalByKey(giftTypeKey, contacts);
        }
    }
    
    /**
     * Each of the three steps starts only from the previous step's listener: share to the
     * contacts, send the gift to the contacts the share reached, then attach the gift key to the
     * share requests.
     */
    @Override
    public void sendGiftWithKeyToContactsAndShare(final String giftTypeKey, final List<RaveContact> contacts, String message,
            String params, final RaveGiftAndShareResultListener listener) {
        assertInitialized();
        
        MidaLor.sharingManager.share(contacts, message, params, new RaveSharingManager.RaveShareRequestsListener() {
            
            @Override
            public void onComplete(final List<RaveSharingManager.RaveShareRequest> shares, RaveException error) {
                // A contact is kept when its external id for a share's network appears in that
                // share's user ids. For example, a contact with id "7" on network N is kept if a
                // share on N lists "7". A contact matched by several shares is added once per
                // match.
                List<RaveContact> filtered = new ArrayList<RaveContact>();
                
                for (RaveSharingManager.RaveShareRequest s : shares) {
                    String network = s.getPluginKeyName();
                    
                    for (RaveContact c : contacts) {
                        String id = c.getExternalIds().get(network);
                        if (s.getUserIds() != null && s.getUserIds().contains(id)) {
                            filtered.add(c);
                        }
                    }
                }
                
                sendGiftWithKeyToContacts(giftTypeKey, filtered, new RaveContactsGiftResultListener() {
                    
                    @Override
                    public void onComplete(final List<RaveContactGiftResult> results, RaveException error) {
                        // Attaching runs only after a send without error, and the final listener
                        // then gets the shares, the send results and the attach error. After a
                        // send error, attaching is skipped and the send error is reported, with
                        // null results from the adapter's error path.
                        if (error == null) {
                            
                            attachGiftWithKey(giftTypeKey, shares, new RaveCompletionListener() {

                                @Override
                                public void onComplete(RaveException error) {
                                    callSafely(TAG, shares, results, listener, error);
                                }
                            });
                        } else {
                            callSafely(TAG, shares, results, listener, error);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Unlike sendGiftWithKeyToContactsAndShare, a sharing error ends the chain here, and only
     * shares whose network key equals the requested network supply contacts.
     */
    @Override
    public void sendGiftWithKeyToContactsAndShareVia(final String network, final String giftTypeKey, final List<RaveContact> contacts,
            String message, String params, final RaveGiftAndShareResultListener listener) {
        assertInitialized();
        
        MidaLor.sharingManager.shareVia(network, contacts, message, params, new RaveSharingManager.RaveShareRequestsListener() {
            
            @Override
            public void onComplete(final List<RaveSharingManager.RaveShareRequest> shares, RaveException error) {
                // Sharing errors go through callSafely, so a null listener is skipped.
                if (error != null) {
                    callSafely(TAG, shares, null, listener, error);
                    return;
                }
                
                List<RaveContact> filtered = new ArrayList<RaveContact>();
                
                for (RaveSharingManager.RaveShareRequest s : shares) {
                    String responseNetwork = s.getPluginKeyName();
                    
                    // A share from another network, or one with no user ids, adds no contacts, yet
                    // it is still passed to attachGiftWithKey with the other shares.
                    if (s.getUserIds() != null && network.equals(responseNetwork)) {
                        for (RaveContact c : contacts) {
                            String id = c.getExternalIds().get(responseNetwork);
                            if (s.getUserIds().contains(id)) {
                                filtered.add(c);
                            }
                        }
                    }
                }
                
                sendGiftWithKeyToContacts(giftTypeKey, filtered, new RaveContactsGiftResultListener() {
                    
                    @Override
                    public void onComplete(final List<RaveContactGiftResult> results, RaveException error) {
                            if (error == null) {
                            attachGiftWithKey(giftTypeKey, shares, new RaveCompletionListener() {

                                @Override
                                public void onComplete(RaveException error) {
                                    callSafely(TAG, shares, results, listener, error);
                                }
                            });
                        } else {
                            callSafely(TAG, shares, results, listener, error);
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Attaches the gift key to every request id of every share, then calls the listener once the
     * progress flags show that all shares are done.
     */
    @Override
    public void attachGiftWithKey(String giftTypeKey, List<RaveSharingManager.RaveShareRequest> shares, final RaveCompletionListener listener) {
        assertInitialized();
        
        if (listener != null) {
            MidaLor.getManager().getMeManager().setOperationCallback(createCompletionCallback(TAG, listener));
        } else {
            MidaLor.getManager().getMeManager().setOperationCallback(null);
        }
        
        // One flag per share request; the listener fires once every share has been processed
        final List<Boolean> mainProgress = new ArrayList<Boolean>();
        for (int i = 0; i < shares.size(); i++) {
            mainProgress.add(false);
        }
        // An empty share list reports success at once, because no attach call would ever complete
        // to trigger the listener.
        if (shares.isEmpty()) {
            callSafely(TAG, listener, null);
            return;
        }
        
        int responsePos = 0;
        for (final RaveSharingManager.RaveShareRequest r : shares) {
            final int currentShare = responsePos;
            responsePos++;
            
            // Two shapes are handled: one request id for all recipients, or one id per recipient.
            // One id with 3 recipients gives a single attach call with total 3. Three ids with 3
            // recipients give three calls with total 1 each. Two ids with 3 recipients match
            // neither shape, so the share is marked done without any attach call.
            final int responseIds = r.getRequestIds().size();
            final int recipients = r.getUserIds() != null ? r.getUserIds().size() : 0;
            
            final List<Boolean> shareProgress = new ArrayList<Boolean>();
            for (int i = 0; i < responseIds; i++) {
                shareProgress.add(false);
            }
            
            if (responseIds != 1 && responseIds != recipients) {
                // Locks the same object as the completion adapters, so setting a flag and the
                // all-done check happen together. If this skipped share is the last one
                // outstanding, the listener fires here.
                synchronized (mainProgress) {
                    mainProgress.set(currentShare, true);
                    
                    if (!mainProgress.contains(false)) {
                        callSafely(TAG, listener, null);
                    }
                }
                
                continue;
            }
            
            for (int i = 0; i < responseIds; i++) {
                final int currentResponse = i;
                // total is the number of recipients one request id stands for: all recipients in
                // the single-id shape, otherwise 1.
                int total = 1;
                
                if (responseIds == 1) {
                    total = recipients;
                }
                
                // Each attach call gets its own adapter, installed just before that call. The
                // adapter records progress whatever error it receives, and the final listener is
                // always called with a null error.
                MidaLor.getManager().getMeManager()
                    .setOperationCallback(createCompletionCallback(TAG, new RaveCompletionListener() {
                        
                        @Override
                        public void onComplete(RaveException error) {
                            synchronized (mainProgress) {
                                // A share is done when all its response flags are true; the whole
                                // operation is done when every share flag is true.
                                shareProgress.set(currentResponse, true);
                                
                                if (!shareProgress.contains(false)) {
                                    mainProgress.set(currentShare, true);
                                    
                                    if (!mainProgress.contains(false)) {
                                        callSafely(TAG, listener, null);
                                    }
                                }
                            }
                        }
                    }));
                // The share's plugin key name is turned into the server's source value with
                // toServerSource before the attach call.
                MidaLor.getManager().getMeManager().attachGiftTypeForExternalIdsWithKey(
                        giftTypeKey, r.getRequestIds().get(currentResponse), total,
                        RaveCoreSupport.toServerSource(r.getPluginKeyName()));
            }
        }
    }
    
    
    /**
     * Installs the gift-key adapter on the common manager, then looks up the gift type for the
     * external id on the network mapped by toServerSource.
     */
    @Override
    public void fetchGiftKeyForExternalId(String externalId, String network, RaveGiftKeyListener listener) {
        assertInitialized();
        
        MidaLor.getManager().getCommonManager().setOperationCallback( createCallback(listener) );
        MidaLor.getManager().getCommonManager().fetchGiftTypeForExternalId(
                externalId, RaveCoreSupport.toServerSource(network));
    }
    
    
    /**
     * Uses the same adapter as the fetch, so detaching also reports the gift key from the
     * response's gift_key field.
     */
    @Override
    public void detachGiftKeyForExternalId(String externalId, String network, RaveGiftKeyListener listener) {
        assertInitialized();
        
        MidaLor.getManager().getCommonManager().setOperationCallback( createCallback(listener) );
        MidaLor.getManager().getCommonManager().detachGiftTypeForExternalId(
                externalId, RaveCoreSupport.toServerSource(network));
    }

    /**
     * Looks up the external id the sharing manager recorded for an install on this network. If one
     * exists, the listener gets the fetched gift key together with that id. If none exists, the
     * listener gets nulls for the key, the id and the error, meaning there is nothing to fetch
     * rather than a failure.
     */
    @Override
    public void fetchGiftContentForShareInstall(String network, final RaveGiftContentListener listener) {
        assertInitialized();
        
        final String requestId = MidaLor.sharingManager.getExternalIdForShareInstall(network);
        
        if (requestId != null) {
            MidaLor.giftsManager.fetchGiftKeyForExternalId(requestId, network, new RaveGiftKeyListener() {
    
                @Override
                public void onComplete(String giftKey, RaveException error) {
                    callSafely(TAG, giftKey, requestId, listener, error);
                }
            });
        } else {
            callSafely(TAG, null, null, listener, null);
        }
    }
}
