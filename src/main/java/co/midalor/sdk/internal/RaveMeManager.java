/*
 * Drives the current player's API controller: profile updates and image upload, leaderboards and
 * score pages, contacts and friends, gifts and gift requests, random users, identities and game
 * recommendations. Each public method starts a controller call and binds the callback set at that
 * moment to the returned operation id. Replies come back through MyResponseProcessor. For
 * list-style replies it writes the data into the shared RaveMeCache before calling done, so a
 * callback that reads the cache already sees it. Profile, gift-sending, random-user and identity
 * replies are published without caching.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.DeleteContact;
import co.midalor.sdk.internal.net.action.v2.me.GetFriendsForApplication;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboardScores;
import co.midalor.sdk.internal.net.action.v2.me.IMeApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.me.PutMe;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContactsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GiftRequestsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GiftsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.IdentitiesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.LeaderboardResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.LeaderboardsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.UsersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GiftContentResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The current player's operations: each reply is kept in the cache, then published.
 */
public class RaveMeManager extends RaveBaseManager<IMeApiResponseProcessor, MeApiController> {

    /**
     * Limit used when none is given; the shorter overloads also set excludeContacts to false.
     */
    private static final int DEFAULT_RANDOM_USERS = 10;

    private final RaveMeCache mCache;

    /**
     * super installs MyResponseProcessor before mCache is assigned. That works because the
     * processor reads mCache only when a reply is handled.
     */
    public RaveMeManager(RaveSessionMediator sessionMediator, RaveMeCache cache) {
        super(sessionMediator);
        mCache = cache;
    }

    public RaveMeCache getCache() {
        return mCache;
    }

    @Override
    public Class<MeApiController> getApiController() {
        return MeApiController.class;
    }

    @Override
    public IMeApiResponseProcessor getResponseProcessor() {
        return new MyResponseProcessor();
    }

    /**
     * Read on every call rather than stored, so a changed ApplicationID setting applies to
     * requests started afterwards.
     */
    private static String appUuid() {
        return RaveSettings.get(RaveSettings.General.ApplicationID);
    }

    /**
     * Sends the user's profile fields.
     */
    public int putMe(User user) {
        // Copies six fields from the user: getName feeds the real name, and the rest keep their
        // names. The builder itself, not a built entity, is handed to the controller.
        PutMe.PutMeRequestEntityBuilder builder = new PutMe.PutMeRequestEntityBuilder();
        builder.setRealName(user.getName()).setUserName(user.getUsername()).setDisplayName(user.getDisplayName())
                .setBirthdate(user.getBirthdate()).setEmail(user.getEmail()).setGender(user.getGender());
        return bind(getController().putMe(builder));
    }

    public int postProfileImage(String imageFilePath) {
        return bind(getController().postProfileImage(imageFilePath));
    }

    public int getLeaderboards() {
        return bind(getController().getLeaderboards());
    }

    public int getLeaderboard(String key) {
        return bind(getController().getLeaderboard(key));
    }

    public int getLeaderboardScores(RaveLeaderboardsRequest request) {
        return bind(getController().getLeaderboardScores(request));
    }

    public int getContacts() {
        // The no-argument form is the one-argument form with a null source.
        return bind(getController().getContacts(null));
    }

    public int getContacts(String thirdPartySource) {
        return bind(getController().getContacts(thirdPartySource));
    }

    public int getFriendsForApplication(String appUuid) {
        return bind(getController().getFriendsListForApplication(appUuid));
    }

    public int getFacebookContacts() {
        return bind(getController().getFacebookContacts());
    }

    public int postContacts(ContactsSource source, ContactsPostField field, List<String> data) {
        // Contacts are posted under the current application id, which the caller cannot choose.
        return bind(getController().postContacts(appUuid(), source, field, data));
    }

    public int deleteContact(String userUuid) {
        return bind(getController().deleteContact(userUuid));
    }

    public int getGifts() {
        return bind(getController().getGifts());
    }

    public int getGiftRequests() {
        return bind(getController().getGiftRequests());
    }

    public int sendGiftById(String giftTypeId, List<String> userIds) {
        // Id and key are exclusive here. The id form passes a null key, the key form a null id,
        // always with the id before the key.
        return bind(getController().sendGift(giftTypeId, null, userIds));
    }

    public int sendGiftByKey(String giftTypeKey, List<String> userIds) {
        return bind(getController().sendGift(null, giftTypeKey, userIds));
    }

    public int requestGiftById(String giftTypeId, List<String> userIds) {
        return bind(getController().requestGift(giftTypeId, null, userIds));
    }

    public int requestGiftByKey(String giftTypeKey, List<String> userIds) {
        return bind(getController().requestGift(null, giftTypeKey, userIds));
    }

    /**
     * Sends a gift to contacts by their Facebook and Google+ ids.
     */
    public int sendGiftExternalByKey(String giftTypeKey, List<RaveContact> contacts) {
        List<String> facebookIds = new ArrayList<String>();
        List<String> gplusIds = new ArrayList<String>();
        // Each contact adds at most one id: its Facebook id if present, else its Google+ id, else
        // nothing. For contacts A {Facebook: f1, Google+: g1}, B {Google+: g2} and C {},
        // facebookIds is [f1] and gplusIds is [g2], and C is dropped. The map keys must match
        // "Facebook" and "Google+" exactly. An empty list still sends the request, with two empty
        // lists.
        for (RaveContact contact : contacts) {
            String facebookId = contact.getExternalIds().get("Facebook");
            String gplusId = contact.getExternalIds().get("Google+");
            if (facebookId != null) {
                facebookIds.add(facebookId);
            } else if (gplusId != null) {
                gplusIds.add(gplusId);
            }
        }
        return bind(getController().sendGiftToExternalContacts(giftTypeKey, facebookIds, gplusIds));
    }

    public int attachGiftTypeForExternalIdsWithKey(String giftTypeKey, String requestId, int count, String source) {
        return bind(getController().attachGiftTypeForExternalIdsWithKey(giftTypeKey, requestId, count, source));
    }

    public int getRandomUsersForApplication() {
        // The overloads narrow to the three-argument form. No argument uses the current
        // application id; then excludeContacts is false and the limit is DEFAULT_RANDOM_USERS.
        return getRandomUsersForApplication(appUuid());
    }

    public int getRandomUsersForApplication(String appUuid) {
        return getRandomUsersForApplication(appUuid, false, DEFAULT_RANDOM_USERS);
    }

    public int getRandomUsersForApplication(String appUuid, boolean excludeContacts, int limit) {
        return bind(getController().getRandomUsersForApplication(appUuid, excludeContacts, limit));
    }

    public int getIdentities() {
        return bind(getController().fetchIdentities());
    }

    public int getIdentitiesForApplication() {
        return bind(getController().fetchIdentitiesForApplication());
    }

    public int getGameRecommendations(int offset, int limit) {
        // The controller gets the application id, then limit ahead of offset.
        return bind(getController().getMeGameRecommendations(appUuid(), limit, offset));
    }

    /**
     * done and publishError resolve the callback from the controller's dispatching action id, so
     * these handlers must run while their reply is being dispatched. A bound callback is used up
     * by the first result or error.
     */
    public class MyResponseProcessor implements IMeApiResponseProcessor {

        @Override
        public void Error(ErrorEntity error) {
            publishError(error.getError().getCode(), error.getError().getMessage());
        }

        @Override
        public void PutMe(PutMeResponseEntity response) {
            // Profile update and image upload replies both publish the user from
            // PutMeResponseEntity and leave the cache alone.
            done(response.getData().getUser());
        }

        @Override
        public void PostMeProfileImageUpload(PutMeResponseEntity response) {
            done(response.getData().getUser());
        }

        @Override
        public void GetLeaderboards(LeaderboardsResponseEntity response) {
            // Saving comes before done so a callback that reads the cache sees the new
            // leaderboards.
            mCache.saveLeaderboards(response.getData().leaderboards);
            done(response.getData().leaderboards);
        }

        @Override
        public void GetLeaderboard(LeaderboardResponseEntity response) {
            mCache.saveLeaderboard(response.getData().leaderboard);
            done(response.getData().leaderboard);
        }

        @Override
        public void GetLeaderboardScores(GetLeaderboardScoresResponseEntity response, GetLeaderboardScores action) {
            // The cache gets the whole response and the requesting action, while the callback gets
            // only the list of scores.
            mCache.saveLeaderboardView(response, action);
            done(response.getData().getScores());
        }

        @Override
        public void GetContacts(ContactsResponseEntity response) {
            mCache.saveContacts(response.getData().contacts);
            done(response.getData().contacts);
        }

        @Override
        public void GetFriendsForApplication(ContactsResponseEntity response, GetFriendsForApplication action) {
            // Friends are saved under the app uuid taken from the requesting action, not read from
            // the reply.
            mCache.saveFriends(response.getData().contacts, action.getAppUuid());
            done(response.getData().contacts);
        }

        @Override
        public void GetFacebookContacts(FacebookContactsResponseEntity response) {
            mCache.saveFacebookContacts(response.getData().contacts);
            done(response.getData().contacts);
        }

        @Override
        public void DeleteContact(BaseResponseEntity response, DeleteContact action) {
            // The uuid to drop comes from the request that was sent, since the reply is a bare
            // BaseResponseEntity.
            mCache.deleteContact(action.getRequestEntity().getUser().getUuid());
            done(response);
        }

        @Override
        public void GetGifts(GiftsResponseEntity response) {
            mCache.saveGifts(response.getData().gifts);
            done(response.getData().gifts);
        }

        @Override
        public void GetGiftRequests(GiftRequestsResponseEntity response) {
            mCache.saveGiftRequests(response.getData().requests);
            done(response.getData().requests);
        }

        @Override
        public void SendGift(SendGiftResponseEntity response) {
            // Gift sends and requests, external sends, gift content, random users and identities
            // are published as returned, with no cache step.
            done(response.getData());
        }

        @Override
        public void RequestGift(SendGiftResponseEntity response) {
            done(response.getData());
        }

        @Override
        public void SendGiftExternal(SendGiftExternalResponseEntity response) {
            done(response.getData());
        }

        @Override
        public void PostGiftContent(GiftContentResponseEntity response) {
            done(response.getData());
        }

        @Override
        public void GetMeUsersByAppUuid(UsersResponseEntity response) {
            done(response.getData().users);
        }

        @Override
        public void GetIdentities(IdentitiesResponseEntity response) {
            done(response.getData().identities);
        }

        @Override
        public void GetMeGameRecommendations(ApplicationsResponseEntity response) {
            // Saved through the same saveApps call the common manager uses for its
            // recommendations, then published.
            mCache.saveApps(response.getData().applications);
            done(response.getData().applications);
        }

        @Override
        public void PostContacts(BaseResponseEntity response) {
            // The bare response is published; this handler does not add the posted contacts to the
            // cache.
            done(response);
        }
    }
}
