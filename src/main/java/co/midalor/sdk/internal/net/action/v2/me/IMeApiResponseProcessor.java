/*
 * Declares one callback per me action, into which the reply parsed for that action is delivered,
 * and Error for failures given as an ErrorEntity. The parameter types match the reply classes the
 * actions declare, such as ContactsResponseEntity for both GetContacts and
 * GetFriendsForApplication and SendGiftResponseEntity for RequestGift. The callbacks for
 * GetLeaderboardScores, GetFriendsForApplication and DeleteContact also receive the action. From
 * it the handler can read back values such as the leaderboard key, the contacts-only flag or the
 * app uuid.
 */
package co.midalor.sdk.internal.net.action.v2.me;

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

/**
 * Gets the replies of the me actions, each in the method named after its action; some also get
 * the action.
 */
public interface IMeApiResponseProcessor {

    void Error(ErrorEntity error);

    void PutMe(PutMeResponseEntity response);

    /**
     * Gets the same PutMeResponseEntity as PutMe because PostMeProfileImageUpload declares that
     * class as its reply, so both callbacks receive a user.
     */
    void PostMeProfileImageUpload(PutMeResponseEntity response);

    void GetLeaderboards(LeaderboardsResponseEntity response);

    void GetLeaderboard(LeaderboardResponseEntity response);

    void GetLeaderboardScores(GetLeaderboardScoresResponseEntity response, GetLeaderboardScores action);

    void GetContacts(ContactsResponseEntity response);

    void GetFriendsForApplication(ContactsResponseEntity response, GetFriendsForApplication action);

    void GetFacebookContacts(FacebookContactsResponseEntity response);

    void DeleteContact(BaseResponseEntity response, DeleteContact action);

    void GetGifts(GiftsResponseEntity response);

    void GetGiftRequests(GiftRequestsResponseEntity response);

    void SendGift(SendGiftResponseEntity response);

    /**
     * Shares SendGiftResponseEntity with SendGift, so a handler can tell the two apart only by
     * which callback fired.
     */
    void RequestGift(SendGiftResponseEntity response);

    void SendGiftExternal(SendGiftExternalResponseEntity response);

    void PostGiftContent(GiftContentResponseEntity response);

    void GetMeUsersByAppUuid(UsersResponseEntity response);

    void GetIdentities(IdentitiesResponseEntity response);

    void GetMeGameRecommendations(ApplicationsResponseEntity response);

    void PostContacts(BaseResponseEntity response);
}
