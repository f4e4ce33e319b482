/*
 * Declares the entry points for the player's own endpoints, each taking plain arguments or a
 * builder and returning an int. Several argument lists match actions in this package:
 * deleteAchievement takes the uuid that DeleteAchievement puts in its path,
 * getFriendsListForApplication takes the app uuid of GetFriendsForApplication, and
 * getRandomUsersForApplication takes the app uuid, exclude flag and limit of GetMeUsersByAppUuid.
 * getScheduledActionId is the only method that takes an already built IAction.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;

import java.util.List;

public interface IMeApiController {

    /**
     * Takes the PutMe builder rather than separate fields, so the caller fills the request before
     * the call.
     */
    int putMe(PutMe.PutMeRequestEntityBuilder builder);

    int getAchievements();

    int deleteAchievement(String achievementUuid);

    int getLeaderboards();

    int getLeaderboard(String key);

    int getLeaderboardScores(RaveLeaderboardsRequest request);

    int postFacebookToken(String facebookToken);

    int getNextAchievement();

    /**
     * The FeedType chooses the feed, and the builder type is declared in MeApiController.
     */
    int getFeedsByQuery(FeedType feedType, MeApiController.GetFeedsRequestBuilder builder);

    int getAchievementNextContacts();

    int getFriendsListForApplication(String appUuid);

    int postFbBrag(String fbToken, String message);

    int postActivityBrags(String messageType, List<String> recipientsList);

    int postContacts(String appUuid, ContactsSource source, ContactsPostField field, List<String> data);

    int getContacts(String withThirdParty);

    /**
     * Paged overload of getContacts, taking limit before offset, the same order
     * getMeGameRecommendations uses.
     */
    int getContacts(String withThirdParty, int limit, int offset);

    int getFacebookContacts();

    int getMeGameRecommendations(String appUuid, int limit, int offset);

    int getGifts();

    int getGiftsCount();

    int sendGift(String giftUuid, String appUuid, List<String> externalIds);

    int requestGift(String appUuid, String giftUuid, List<String> usersUuids);

    int getGiftRequests();

    int postFacebookMessageWithMedia(String token, String facebookMessage, String imageUrl);

    int postProfileImage(String profileImageUrl);

    int postFacebookContacts(String facebookToken);

    int postTwitterMessageWithMedia(String tokenKey, String tokenSecret, String twitterMessage, String imageUrl);

    int postTwitterMessage(String tokenKey, String tokenSecret, String twitterMessage);

    int getScheduledActionId(IAction<?> action);

    int getRandomUsersForApplication(String appUuid, boolean excludeContacts, int limit);

    int deleteContact(String userUuid);

    int sendGiftToExternalContacts(String appUuid, List<String> externalUserIds, List<String> externalContentTypes);

    int attachGiftTypeForExternalIdsWithKey(String gifturl, String key, int noExternalIds, String externalContentType);

    int fetchIdentities();

    int fetchIdentitiesForApplication();
}
