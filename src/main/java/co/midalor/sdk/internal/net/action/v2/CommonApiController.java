package co.midalor.sdk.internal.net.action.v2;

import android.os.Handler;
import android.text.TextUtils;

import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.Map;

/**
 * Performs network operations related to application resources:
 * <p>
 * Access achievements<br>
 * Fetch game recommendations<br>
 * Fetch and detach gift content
 */
public class CommonApiController extends AbsApiController<ICommonApiResponseProcessor>
    implements ICommonApiController {

  /**
   * Path segment for this controller
   */
  private final static String PATH_SEGMENT = "applications";

  private int DEF_INT_VALUE_FOR_QUERY_PARAMS = -1;

  /**
   * Creates new instance and does normal initialization
   *
   * @param ah actionHandler for using in the request's async routine
   * @param ac action controller to pass actions to
   */
  public CommonApiController(Handler ah, IActionController ac) {
    // Every action started here is resolved against the "applications" segment.
    super(ah, ac, PATH_SEGMENT);
  }

  /*
   * (non-Javadoc)
   * @see co.midalor.sdk.internal.net.action.v2.ICommonApiController#getAchievements(java.lang.String)
   */
  @Override
  public int getAchievements(String appUuid) {
    // The app UUID is held on the action itself rather than sent as a query parameter.
    GetAchievements action = new GetAchievements();
    action.setAppUuid(appUuid);
    return initAction(action);
  }

  /**
   * Adds int value into a Map if not empty or not equal to a default value
   *
   * @param map a Map to fillup
   * @param key a key for new value
   * @param val a value to add
   */
  private void addIntValueToMapProcedure(Map<String, String> map, String key, int val) {
    if (map != null && val != DEF_INT_VALUE_FOR_QUERY_PARAMS && !TextUtils.isEmpty(key)) {
      map.put(key, Integer.toString(val));
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * co.midalor.sdk.internal.net.action.v2.ICommonApiController#getGameRecommedations(java.lang
   * .String, int, int)
   */
  @Override
  public int getGameRecommedations(String appUuid, int limit, int offset) {
    // Offset and limit are always sent as decimal strings, with no check for negative values. A
    // call with limit 10 and offset 20 sends offset=20, limit=10 and app_uuid.
    AbsNetworkAction<Object> action = new GetGameRecommendations();
    Map<String, String> prms = new HashMap<String, String>(2);
    prms.put("offset", Integer.toString(offset));
    prms.put("limit", Integer.toString(limit));
    prms.put("app_uuid", appUuid);
    action.prepareAction(prms);
    return initAction(action);
  }

  @Override
  public int fetchGiftTypeForExternalId(String externalGiftId, String externalGiftSourceId) {
    // The constructor takes the source before the id, the reverse of this method's parameter
    // order.
    AbsNetworkAction<EmptyRequestEntity> action =
        new GetGiftContent(externalGiftSourceId, externalGiftId);
    Map<String, String> params = new HashMap<>(2);
    // The same two ids also go out as "ref" and "source" query parameters.
    params.put("ref", externalGiftId);
    params.put("source", externalGiftSourceId);
    action.prepareAction(params);
    // Both gift calls pass true to initAction, unlike the other requests in this controller.
    return initAction(action, true);
  }

  @Override
  public int detachGiftTypeForExternalId(String externalGiftId, String externalGiftSourceId) {
    // Detaching sends only the ids given to the action constructor, in the same source-then-id
    // order as fetching.
    return initAction(new DeleteGiftContent(externalGiftSourceId, externalGiftId), true);
  }

  @Override
  public int getLeaderboards(String appUuid) {
    return 0;
  }

  @Override
  public int getLeaderboard(String key, String appUuid) {
    return 0;
  }

  /**
   * This controller reports -1 for every action, whatever action is passed in.
   */
  @Override
  public int getScheduledActionId(IAction<?> action) {
    return -1;
  }

}
