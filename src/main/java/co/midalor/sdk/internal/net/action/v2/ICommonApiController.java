/*
 * Declares the common calls, each taking identifiers and returning an int; getScheduledActionId
 * instead takes an action that is already built.
 */
package co.midalor.sdk.internal.net.action.v2;

public interface ICommonApiController {

    int getAchievements(String appUuid);

    int getGameRecommedations(String appUuid, int limit, int offset);

    int fetchGiftTypeForExternalId(String externalGiftId, String externalGiftSourceId);

    int detachGiftTypeForExternalId(String externalGiftId, String externalGiftSourceId);

    int getLeaderboards(String appUuid);

    int getLeaderboard(String key, String appUuid);

    int getScheduledActionId(IAction<?> action);
}
