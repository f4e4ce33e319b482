/*
 * Decides whether live Facebook contacts need a sync by comparing the friend ids from a Graph API
 * friends request with the ids cached at the previous check. The cache and the scratch set are
 * static, so every instance shares them. Each check that finds a change replaces the cache, so the
 * next identical list reports no change. With no Facebook connect plugin, or no current token, the
 * answer is false without any request being made.
 */
package co.midalor.sdk.internal.plugin;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveLiveContactsDecorator;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLiveContactsDecorator implements RaveLiveContactsDecorator {
    private static final String TAG = FacebookLiveContactsDecorator.class.getSimpleName();
    /**
     * Null until the first non-null friend list arrives, and that first list always reports out of
     * date.
     */
    private static HashSet<String> cachedFBFriendIds;          //cache fb details
    /**
     * Scratch set that cacheEquals refills on every comparison.
     */
    private static HashSet<String> fetchedFriendIds = new HashSet<>();

    public FacebookLiveContactsDecorator(Context ctx) {
    }

    @Override
    public void checkNeedsSync(final NeedsSyncCallback callback) {
        if(isValidFacebookPlugin()) {
            GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray objects, GraphResponse response) {
                    // An error is only logged. The result still goes through
                    // facebookCacheIsOutOfDate, which treats a null list as no change.
                    if (response.getError() != null) {
                        RaveLog.e(TAG, "Error getting FB friends"+response.getError().getErrorMessage());
                    }
                    RaveLog.d(TAG, "Objects: "+objects);

                    if (facebookCacheIsOutOfDate(objects)) {
                        callback.needsSync(true);
                    } else {
                        callback.needsSync(false);
                    }
                }
            }).executeAsync();
        } else {
            callback.needsSync(false);
        }
    }

    public boolean isValidFacebookPlugin() {
        RaveConnectPlugin connectPlugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("Facebook");
        if (connectPlugin != null && connectPlugin.getCurrentToken() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true and recaches when the list differs from the cache, and false when it matches or
     * is null. With a cache of {a, b}, [b, a] gives false, [a, c] gives true, and [a] gives true
     * on size alone.
     */
    public static boolean facebookCacheIsOutOfDate(JSONArray objects) {
        if(objects==null){
            RaveLog.w(TAG, "Null list of users from FB when checking for live FB contacts");
            return false;
        }
        if(cachedFBFriendIds==null){
            cachedFBFriendIds = new HashSet<String>();
            cache(objects);
            return true;
        } else {

            if (objects.length() != cachedFBFriendIds.size()) {
                cache(objects);
                return true;
            } else {
                if (!cacheEquals(objects)) {
                    cache(objects);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Entries that fail to parse as an object with an id are logged and skipped.
     */
    private static void cache(JSONArray fbUsers){
        cachedFBFriendIds.clear();
        for(int i=0;i<fbUsers.length();i++){
            try{
                JSONObject jsonObject = fbUsers.getJSONObject(i);
                cachedFBFriendIds.add(jsonObject.getString("id"));
            }catch(JSONException e){
                RaveLog.e(TAG, "Error parsing FB user", e);
            }
         }
    }

    private static boolean cacheEquals(JSONArray newFbFriends){
        if(cachedFBFriendIds==null&&newFbFriends==null){
            return true;
        }
        if(cachedFBFriendIds==null||newFbFriends==null){
            return false;
        }

        fetchedFriendIds.clear();
        for(int i=0;i<newFbFriends.length();i++){
            try{
                JSONObject jsonObject = newFbFriends.getJSONObject(i);
                fetchedFriendIds.add(jsonObject.getString("id"));
            }catch(JSONException e){
                RaveLog.e(TAG, "Error parsing FB user", e);
            }
        }

        // Order-insensitive set equality: each set must contain the other.
        return cachedFBFriendIds.containsAll(fetchedFriendIds) && fetchedFriendIds.containsAll(cachedFBFriendIds);

    }
}
