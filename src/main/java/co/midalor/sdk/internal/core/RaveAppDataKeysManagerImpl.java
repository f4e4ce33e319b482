/*
 * Keeps the current user's app-data keys in step between a server endpoint and a local DAO table,
 * and reports the selected and unresolved keys to one state observer. fetchCurrentState is the
 * hub: it makes sure a local key exists, then either answers from the table (offline or no
 * network) or GETs the server's selected, rejected and unresolved lists. It reconciles those lists
 * with the locally selected key, rewrites the table, and may queue follow-up create, select or
 * unresolve requests. updateStatus, fetchUnresolved and fetchSelected build on it, while the other
 * request methods each queue one server call and update the table on success. Every listener
 * callback goes through a callSafely overload, and a raveId change of the current user triggers a
 * status refresh.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAppDataKeyUserPair;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.AppDataKey;
import co.midalor.sdk.internal.dao.AppDataKeyDao;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.ui.util.RaveUtils;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveAppDataKeysManagerImpl extends RaveCoreSupport implements RaveAppDataKeysManager, RaveCoreAppDataKeys, RaveUsersManager.RaveCurrentUserObserver {
    static final private String TAG = "RaveAppDataKeysManager";
    /**
     * Single observer slot; while it is null, updateStatus sends no request and only completes its
     * listener.
     */
    private RaveAppDataKeysManager.RaveAppDataKeysStateObserver stateObserver;
    /**
     * Last values handed to the observer, which notifyState compares against to suppress repeated
     * notifications of an unchanged state.
     */
    private String lastNotifiedSelectedKey;
    private List<String> lastNotifiedUnresolvdKeys;

    public RaveAppDataKeysManagerImpl (Context context) {
        super(context);
        // Registering here makes userChanged run on every current-user change for the life of this
        // instance.
        RaveUsers.addCurrentUserObserver(this);
    }

    @Override
    public void userChanged(Collection<String> changedAttributes) {
        // Only a raveId change refreshes the state; changes to other user attributes are ignored.
        // The refresh passes no listener.
        if (changedAttributes.contains("raveId")) {
            this.updateStatus(null);
        }
    }

    @Override
    public void setStateObserver(RaveAppDataKeysStateObserver obs) {
        // Cached values are reset only for a different observer, so the new one receives the next
        // state even if it matches the old one. Setting the same observer again keeps the cache,
        // so an unchanged state is not re-sent.
        if (obs != this.stateObserver) {
            this.stateObserver = obs;
            this.lastNotifiedSelectedKey = null;
            this.lastNotifiedUnresolvdKeys = null;
        }
        // A null observer only clears the slot. A non-null one triggers a refresh only once the
        // SDK is initialized.
        if (obs != null) {
            if (MidaLor.isInitialized()) {
                updateStatus(null);
            }
        }
    }

    @Override
    public void clearCache() {
        // Removes every row, whatever its flags. The next insureKey then finds an empty table and
        // generates a new random key.
        this.getDAO().deleteAll();
    }

    @Override
    public String getLastSelectedKey() {
        // Reads only the local table, with no server call, and returns null when no row is flagged
        // LastSelected.
        return loadLastSelectedKey();
    }

    private void notifyState(String selectedKey, List<String> unresolvedKeys) {
        // Rejected keys are neither compared nor passed on, so a change in rejected keys alone
        // never reaches the observer. The cached values are updated before the observer is called.
        final boolean unresolvedKeysChanged = !RaveUtils.equals(unresolvedKeys, this.lastNotifiedUnresolvdKeys);
        if (!RaveUtils.equals(selectedKey, this.lastNotifiedSelectedKey) || unresolvedKeysChanged) {
            this.lastNotifiedSelectedKey = selectedKey;
            this.lastNotifiedUnresolvdKeys = unresolvedKeys;
            if (stateObserver != null) {
                stateObserver.appDataKeyStateChanged(selectedKey, unresolvedKeys);
            }
        }
    }

    @Override
    public void updateStatus(final RaveCompletionListener listener) {

        // Without an observer there is nobody to notify, so no server round trip is made and the
        // listener gets a null error at once.
        if (stateObserver == null) {
            callSafely(TAG, listener, null);
            return;
        }

        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException error) {
                // The listener runs before the observer. After a server error other than
                // no-network, fetchCurrentState supplies null key and null list, so the observer
                // may then be told (null, null).
                callSafely(TAG, listener, error);
                notifyState(selectedKey, unresolvedKeys);
            }
        });
    }

    /**
     * Generates a key only for an empty table: a UUID's 36 characters minus its four hyphens gives
     * a 32-character key. saveSelectedKey stores it as selected and last-selected.
     */
    private void insureKey() {
        ArrayList<String> allKeys = loadAllAvailableKeys();
        String selectedKey = loadSelectedKey();
        if (allKeys.isEmpty() && selectedKey == null) {
            selectedKey = UUID.randomUUID().toString().replace("-", "");
            saveSelectedKey(selectedKey);
        }
    }

    @Override
    public void fetchCurrentState(final RaveAppDataKeysStateListener listener){

        // Runs before the offline check, so even a first offline call reports a locally generated
        // key.
        insureKey();

        // The offline answer uses the last-selected row rather than the selected one. The casts
        // pick the state-listener callSafely overload over the others.
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG,
                    listener,
                    loadLastSelectedKey(),
                    (List<String>)loadRejectedKeys(),
                    (List<String>)loadUnresolvedKeys(),
                    (RaveException)null);
            return;
        }

        // The request is only built here. It is sent by queueRequest below, so the handler runs
        // later and asynchronously.
        RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONGETRequest("/me/application/save_keys", null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (null != error) {
                    // A network failure falls back to the local rows and passes a null error, so
                    // callers see a normal result. Unlike the offline branch, it reads the
                    // selected row.
                    if (error instanceof RaveNoNetworkException) {
                        callSafely(TAG, listener,
                                loadSelectedKey(),
                                (List<String>)loadRejectedKeys(),
                                (List<String>)loadUnresolvedKeys(),
                                null);
                    } else {
                        // Any other server error yields null for the key and both lists.
                        callSafely(TAG, listener, null, null, null, error);
                    }

                } else {
                    try {
                        // A JSON null "selected" becomes Java null. A missing "rejected" or
                        // "unresolved" array throws JSONException, which is handled at the bottom.
                        String selectedKey = response.isNull("selected") ?
                                null
                                : response.getString("selected");
                        final ArrayList<String> rejectedKeys = toStringArrayList(response.getJSONArray("rejected"));
                        final ArrayList<String> unresolvedKeys = toStringArrayList(response.getJSONArray("unresolved"));

                        // The server's answer is reconciled against the key this device last
                        // stored as selected.
                        String lastSelectedKey = loadSelectedKey();

                        // With no local selection, the server's state is taken and stored as is.
                        if (lastSelectedKey == null){
                            saveAllUsedKeys(selectedKey, rejectedKeys, unresolvedKeys);
                            callSafely(TAG, listener, selectedKey, rejectedKeys, unresolvedKeys, null);
                            return;
                        }

                        // The server has no selection but the device does. The local key is either
                        // already pending resolution, rejected, or unknown to the server.
                        if (selectedKey == null) {
                            // The local key already awaits resolution, so the state is stored with
                            // no selection. saveAllUsedKeys deletes the selected rows, which drops
                            // the local selection.
                            if (unresolvedKeys.contains(lastSelectedKey)){
                                saveAllUsedKeys(null, rejectedKeys, unresolvedKeys);
                                callSafely(TAG, listener, null, rejectedKeys, unresolvedKeys, null);
                                return;
                            }
                            // The server rejected the local key, so it is asked to select it again
                            // without waiting. The key leaves the rejected list and is stored as
                            // selected, but the listener still gets null until the server
                            // confirms. selectKey's own success later re-saves it.
                            if (rejectedKeys.contains(lastSelectedKey)) {
                                selectKey(lastSelectedKey, null);
                                rejectedKeys.remove(lastSelectedKey);
                                saveAllUsedKeys(lastSelectedKey, rejectedKeys, unresolvedKeys);
                                callSafely(TAG, listener, null, rejectedKeys, unresolvedKeys, null);
                                return;
                            }
                            // The server does not know the key, so it is created and then selected
                            // in the create callback, whatever that callback's error. The table is
                            // written immediately without waiting for either request.
                            createKey(lastSelectedKey, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException ex) {
                                    selectKey(lastSelectedKey, null);
                                }
                            });
                            saveAllUsedKeys(lastSelectedKey, rejectedKeys, unresolvedKeys);
                            callSafely(TAG, listener, null, rejectedKeys, unresolvedKeys, null);
                            return;
                        }

                        // Device and server agree, so the state is stored and reported with that
                        // key.
                        if (lastSelectedKey.equals(selectedKey)) {
                            saveAllUsedKeys(selectedKey, rejectedKeys, unresolvedKeys);
                            callSafely(TAG, listener, selectedKey, rejectedKeys, unresolvedKeys, null);
                            return;
                        }

                        // The two keys conflict, so both are sent to the server as unresolved and
                        // stored with no selection. For example, local "a", server "b" and
                        // unresolved [] become [a, b], and the listener gets null for the selected
                        // key.
                        unresolvedKeys.add(lastSelectedKey);
                        unresolvedKeys.add(selectedKey);
                        unresolveKeys(null, unresolvedKeys);
                        saveAllUsedKeys(null, rejectedKeys, unresolvedKeys);
                        callSafely(TAG, listener, null, rejectedKeys, unresolvedKeys, null);
                        return;


                    } catch (JSONException e) {
                        // A malformed response reaches the listener as a wrapped RaveException
                        // with null key and lists.
                        callSafely(TAG, listener, null, null, null, new RaveException(e));
                    }
                }
            }
        });
        getServerGateway().queueRequest(jsonRequest);
    }

    @Override
    public void fetchUnresolved(final AppDataKeyListListener listener){

        // Offline, the unresolved rows come straight from the table. Online, fetchCurrentState
        // runs insureKey itself.
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadUnresolvedKeys(), null);
            return;
        }

        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException error) {
                if (error instanceof RaveNoNetworkException) {
                    callSafely(TAG, listener, loadUnresolvedKeys(), null);
                } else {
                    // Passes the reconciled unresolved list on success, or null alongside the
                    // error.
                    callSafely(TAG, listener, unresolvedKeys, error);
                }
            }
        });
    }

    @Override
    public void fetchSelected(final AppDataKeyListener listener){
        // Called before the offline check so that an offline first call can return the generated
        // key.
        insureKey();

        if (MidaLor.isOfflineMode()) {
            // Offline, the answer is the row flagged LastSelected.
            callSafely(TAG, listener, loadLastSelectedKey(), null);
            return;
        }

        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException error) {
                if (error instanceof RaveNoNetworkException) {
                    callSafely(TAG, listener, loadSelectedKey(), null);
                } else {
                    // This is the reconciled selection, which is null in the conflict, pending and
                    // re-select cases even though a key exists locally.
                    callSafely(TAG, listener, selectedKey, error);
                }
            }
        });


    }

    @Override
    public void fetchAvailable(final AppDataKeyListListener listener) {
        // Ensures at least one local row before the offline or no-network fallbacks read the
        // table.
        insureKey();

        // Offline, the result is every row's key, flagged or not. A key stored in several rows
        // appears once per row.
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadAllAvailableKeys(), null);
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONGETRequest("/me/application/save_keys/available", null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (null != error) {
                    if (error instanceof RaveNoNetworkException) {
                        // On network failure, the local keys are returned with a null error.
                        callSafely(TAG, listener, loadAllAvailableKeys(), null);
                    } else {
                        callSafely(TAG, listener, null, error);
                    }
                } else {
                    try {
                        // A missing "uuids" array throws JSONException and is reported to the
                        // listener. Otherwise the table is synced to the list before the listener
                        // gets that same list.
                        final ArrayList<String> uuids = toStringArrayList(response.getJSONArray("uuids"));
                        saveAllAvailableKeys(uuids);
                        callSafely(TAG, listener, uuids, null);
                    } catch (JSONException e) {
                        callSafely(TAG, listener, null, new RaveException(e));
                    }
                }
            }
        });
        RaveCoreSupport.getServerGateway().queueRequest(jsonRequest);
    }

    private void createKey(final String key, final RaveCompletionListener listener) {
        // Both validators receive the listener and cause an early return when they fail. The same
        // pattern guards selectKey, deactivateKey and fetchUserKey.
        if (!validateNotNull("key", key, listener)) {
            return;
        }

        if (!validateRaveId("key", key, listener)) {
            return;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("uuid", key);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }

        // The POST only reports its error to the listener and writes nothing locally;
        // fetchCurrentState stores the key itself.
        RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONPOSTRequest("/me/application/save_keys", json, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                callSafely(TAG, listener, error);
            }
        });
        RaveCoreSupport.getServerGateway().queueRequest(jsonRequest);
    }

    @Override
    public void selectKey(final String key, final RaveCompletionListener listener){

        if (!validateNotNull("key", key, listener)) {
            return;
        }

        if (!validateRaveId("key", key, listener)) {
            return;
        }

        JSONObject json = new JSONObject();

        try {
            // The key travels in the URL path; the body only carries the selected flag.
            json.put("selected", true);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }

        RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONPUTRequest(String.format("/me/application/save_keys/%s", key), json, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                // The local table changes only after the server accepts, and saveSelectedKey makes
                // this key the single selected and last-selected row.
                if(error == null){
                    saveSelectedKey(key);
                }
                callSafely(TAG, listener, error);
            }
        });
        RaveCoreSupport.getServerGateway().queueRequest(jsonRequest);
    }

    @Override
    public void deactivateKey(final String key, final RaveCompletionListener listener) {
        if (!validateNotNull("key", key, listener)) {
            return;
        }

        if (!validateRaveId("key", key, listener)) {
            return;
        }

        // The DELETE carries no body.
        RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONDELETERequest(String.format("/me/application/save_keys/%s", key), null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                // On success, every local row holding this key is removed, whatever its flags.
                if(error == null){
                    deleteKey(key);
                }
                callSafely(TAG, listener, error);
            }
        });
        RaveCoreSupport.getServerGateway().queueRequest(jsonRequest);
    }

    @Override
    public void unresolveKeys(final RaveCompletionListener listener, final List<String> keys) {

        if (keys == null || keys.size() < 1) { // this situation has not required callSafely
            return;
        }

        JSONObject json = new JSONObject();

        try {
            // The keys are sent as one array in the order given.
            json.put("app_data_keys", new JSONArray(keys));
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }

        // Only the server is updated here; callers such as fetchCurrentState store the unresolved
        // rows themselves.
        RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONPUTRequest("/me/application/save_keys/unresolve", json, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                callSafely(TAG, listener, error);
            }
        });
        RaveCoreSupport.getServerGateway().queueRequest(jsonRequest);
    }

    @Override
    public void fetchUserKey(final String raveId, final AppDataKeyListener listener) {
        if (!validateNotNull("raveId", raveId, listener)) {
            return;
        }

        if (!validateRaveId("raveId", raveId, listener)) {
            return;
        }

        // Looks up another user's key on the server only; nothing is cached locally.
        RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONGETRequest(String.format("/users/%s/save_key", raveId), null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject response, RaveException error) {
                if (null != error) {
                    callSafely(TAG, listener, null, error);
                } else {
                    try {
                        // A missing "uuid" throws, and the broad catch turns any parse failure
                        // into a RaveException with a null key.
                        callSafely(TAG, listener, response.getString("uuid"), error);
                    } catch (Exception e) {
                        callSafely(TAG, listener, null, new RaveException(e));
                    }
                }
            }
        });
        RaveCoreSupport.getServerGateway().queueRequest(jsonRequest);
    }

    @Override
    public void fetchUserKeySet(final List<String> raveIds, final AppDataKeySetListener listener) {

        // Only a null list is rejected; an empty list is still sent as an empty "user_uuids"
        // array.
        if (!validateNotNull("raveIds", raveIds, listener)) {
            return;
        }

        JSONObject jsonParams = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (String rid : raveIds) {
            jsonArray.put(rid);
        }

        try {
            jsonParams.put("user_uuids", jsonArray);

            RaveServerGateway.RaveJsonObjectRequest jsonRequest = getServerGateway().createJSONPOSTRequest("/application/users/save_keys", jsonParams, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject response, RaveException error) {
                    if (null != error) {
                        callSafely(TAG, listener, null, error);
                    } else {
                        try {
                            final List<RaveAppDataKeyUserPair> keys = new ArrayList<RaveAppDataKeyUserPair>();

                            // Each "key_sets" entry becomes one user/key pair. A single entry
                            // missing either field discards the whole result and reports null with
                            // the error.
                            final JSONArray keySets = response.getJSONArray("key_sets");
                            for (int i = 0; i < keySets.length(); i++) {
                                final JSONObject keyPair = keySets.getJSONObject(i);
                                keys.add(new RaveAppDataKeyUserPair(keyPair.getString("user_uuid"), keyPair.getString("app_data_key_uuid")));
                            }

                            callSafely(TAG, listener, keys, error);
                        } catch (Exception e) {
                            callSafely(TAG, listener, null, new RaveException(e));
                        }
                    }
                }
            });
            getServerGateway().queueRequest(jsonRequest);
        } catch (JSONException e) {
            callSafely(TAG, listener, null, new RaveException(e));
        }
    }

    @Override
    public void fetchUserKeySetForContacts(final AppDataKeySetListener listener) {
        final List<String> ids = new ArrayList<String>();

        // Contact ids are collected synchronously from the contacts manager, one per contact and
        // in its order, before the batch request is made.
        List<RaveContact> contacts = MidaLor.contactsManager.getAll();
        for (RaveContact contact : contacts) {
            ids.add(contact.getUser().getRaveId());
        }

        fetchUserKeySet(ids, listener);
    }

    /**
     * Every callSafely overload skips a null listener and catches any Throwable the listener
     * throws, including Errors. The failure is logged, so a faulty callback cannot break a
     * response handler or the calling method.
     */
    @Override
    protected void callSafely(final String TAG, final AppDataKeySetListener listener, final List<RaveAppDataKeyUserPair> keys, final RaveException error) {
        if (null != listener) {
            try {
                listener.onComplete(keys, error);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener" + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Overload for the four-value state listener used by fetchCurrentState and its callers.
     */
    private void callSafely(final String TAG, final RaveAppDataKeysStateListener listener, final String selectedKey, final List<String> rejectedKeys, final List<String> unresolvedKeys, final RaveException error) {
        if (null != listener) {
            try {
                listener.onComplete(selectedKey, rejectedKeys, unresolvedKeys, error);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener "+listener.getClass().getName(), t);
            }
        }
    }

    private void callSafely (final String TAG, final AppDataKeyListListener listener, final List<String> keys, final RaveException error) {
        if(null != listener){
            try{
                listener.onComplete(keys, error);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener "+listener.getClass().getName(), t);
            }
        }
    }

    @Override
    protected void callSafely(final String TAG, final AppDataKeyListener listener, final String key, final RaveException error) {
        if (null != listener) {
            try {
                listener.onComplete(key, error);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Returns a new mutable list, which fetchCurrentState relies on when it removes rejected keys
     * or appends unresolved ones.
     */
    protected ArrayList<String> toStringArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i=0; i<jsonArray.length(); i++) {
            arrayList.add(jsonArray.getString(i));
        }
        return arrayList;
    }

    private AppDataKeyDao getDAO(){
        // Looked up through the SDK manager on each call rather than held in a field.
        return MidaLor.getManager().getMediator().getDaoSession().getAppDataKeyDao();
    }

    private void saveAllUsedKeys (String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys){

        // Rewrites the used-key state: rows flagged selected, rejected or unresolved are deleted
        // first, then any row whose key appears in the new lists, including plain available rows.
        QueryBuilder<AppDataKey> qb = getDAO().queryBuilder();
        qb.where(AppDataKeyDao.Properties.Selected.eq(true));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        qb = getDAO().queryBuilder();
        qb.where(AppDataKeyDao.Properties.Rejected.eq(true));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        qb = getDAO().queryBuilder();
        qb.where(AppDataKeyDao.Properties.Unresolved.eq(true));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        List<String> allKeys = new ArrayList<String>();
        allKeys.add(selectedKey);
        allKeys.addAll(rejectedKeys);
        allKeys.addAll(unresolvedKeys);
        qb = getDAO().queryBuilder();
        qb.where(AppDataKeyDao.Properties.Key.in(allKeys));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        // The old last-selected rows are deleted whole, not just unflagged, before one row flagged
        // both selected and last-selected is inserted. With a null key, no last-selected row is
        // touched or added.
        if (selectedKey != null) {
            qb = getDAO().queryBuilder();
            qb.where(AppDataKeyDao.Properties.LastSelected.eq(true));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
            AppDataKey entity = new AppDataKey();
            entity.setKey(selectedKey);
            entity.setSelected(true);
            entity.setLastSelected(true);
            getDAO().insert(entity);

        }

        // Each rejected or unresolved key becomes its own row with one flag. For example, selected
        // "a", rejected [b] and unresolved [c, d] give four rows; a key in both lists gets two.
        if (rejectedKeys != null) {
            for (String s : rejectedKeys) {
                AppDataKey entity = new AppDataKey();
                entity.setKey(s);
                entity.setRejected(true);
                getDAO().insert(entity);
            }

        }

        if (unresolvedKeys != null) {
            for (String s : unresolvedKeys) {
                AppDataKey entity = new AppDataKey();
                entity.setKey(s);
                entity.setUnresolved(true);
                getDAO().insert(entity);
            }
        }
    }

    private void saveAllAvailableKeys (ArrayList<String> allKeys){
        if (allKeys != null) {
            QueryBuilder<AppDataKey> qb = getDAO().queryBuilder();
            // Deletes every row whose key the server no longer lists, whatever its flags, so
            // selected, rejected or unresolved rows with unlisted keys go too.
            qb.where(AppDataKeyDao.Properties.Key.notIn(allKeys));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();

            // Only keys absent from every existing row are inserted, as unflagged rows, so flagged
            // rows are kept. For example, rows a (selected) and x with server list [a, b] leave a,
            // drop x and add b.
            List<AppDataKey> list = getDAO().queryBuilder().build().list();
            Set<String> set = new HashSet<String>();
            for (AppDataKey entity : list) {
                set.add(entity.getKey());
            }
            for (String key : allKeys) {
                if (!set.contains(key)) {
                    AppDataKey entity = new AppDataKey();
                    entity.setKey(key);
                    getDAO().insert(entity);
                }
            }
        }

    }

    private void saveSelectedKey (String selectedKey){
        // A null key leaves the table unchanged.
        if (selectedKey != null) {
            QueryBuilder<AppDataKey> qb = getDAO().queryBuilder();
            // Removing this key's rows first means it ends up in exactly one row after the insert
            // below.
            qb.where(AppDataKeyDao.Properties.Key.eq(selectedKey));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();

            qb = getDAO().queryBuilder();
            // Every other row flagged selected or last-selected is unflagged in one transaction,
            // so a single key holds the selection.
            qb.whereOr(AppDataKeyDao.Properties.Selected.eq(true), AppDataKeyDao.Properties.LastSelected.eq(true));
            List<AppDataKey> list = qb.build().list();
            if (list != null) {
                for (AppDataKey entity : list) {
                    entity.setSelected(false);
                    entity.setLastSelected(false);
                }
                getDAO().updateInTx(list);
            }

            AppDataKey entity = new AppDataKey();
            entity.setKey(selectedKey);
            entity.setSelected(true);
            // An empty key is marked selected but not last-selected, so getLastSelectedKey will
            // not return it.
            if (entity.getKey().length() > 0) {
                entity.setLastSelected(true);
            }
            getDAO().insert(entity);
        }

    }

    private void deleteKey(String key) {
        // A null key is ignored; otherwise every row with the key is removed, whatever its flags.
        if (key != null) {
            QueryBuilder<AppDataKey> qb = getDAO().queryBuilder();
            qb.where(AppDataKeyDao.Properties.Key.eq(key));
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }


    private String loadSelectedKey() {
        QueryBuilder<AppDataKey> qb = null;
        qb = getDAO().queryBuilder();
        qb.where(AppDataKeyDao.Properties.Selected.eq(true));
        // No ordering is set, so if several rows are flagged, which key comes back is up to the
        // query. With no flagged row, the result is null.
        qb.limit(1);

        List<AppDataKey> list = qb.build().list();

        if (list!=null && list.size()>0){
            return list.get(0).getKey();
        }
        else {
            return null;
        }
    }

    private String loadLastSelectedKey() {
        QueryBuilder<AppDataKey> qb = null;

        qb = getDAO().queryBuilder();

        qb.where(AppDataKeyDao.Properties.LastSelected.eq(true));
        // Same single-row lookup as loadSelectedKey, but on the LastSelected flag.
        qb.limit(1);

        List<AppDataKey> list = qb.build().list();

        if (list!=null && list.size()>0){
            return list.get(0).getKey();
        }
        else {
            return null;
        }
    }

    /**
     * Always returns a new, non-null list, which is empty when no row is flagged;
     * loadUnresolvedKeys behaves the same way.
     */
    private ArrayList<String> loadRejectedKeys () {
        QueryBuilder<AppDataKey> qb = null;
        qb = getDAO().queryBuilder();
        qb.where(AppDataKeyDao.Properties.Rejected.eq(true));
        List<AppDataKey> list = qb.build().list();
        ArrayList<String> ret = new ArrayList<String>();
        if (list!=null && list.size()>0){
            for (AppDataKey entity : list){
                ret.add(entity.getKey());
            }
        }
        return ret;
    }

    private ArrayList<String> loadUnresolvedKeys () {
        QueryBuilder<AppDataKey> qb = null;
        qb = getDAO().queryBuilder();
        qb.where(AppDataKeyDao.Properties.Unresolved.eq(true));
        List<AppDataKey> list = qb.build().list();
        ArrayList<String> ret = new ArrayList<String>();
        if (list!=null && list.size()>0){
            for (AppDataKey entity : list){
                ret.add(entity.getKey());
            }
        }
        return ret;
    }

    /**
     * Includes every row regardless of flags, so a key stored in several rows repeats. insureKey
     * only checks whether the list is empty.
     */
    private ArrayList<String> loadAllAvailableKeys () {
        List<AppDataKey> all = getDAO().queryBuilder().build().list();
        ArrayList<String> allList = new ArrayList<String>();
        if (all!=null && all.size()>0){
            for (AppDataKey entity : all){
                allList.add(entity.getKey());
            }
        }
        return allList;
    }

}
