/*
 * Turns calls on the current-user API into network actions and submits each through initAction,
 * returning the int that call yields. Each public method creates one action object and fills it in
 * one of two ways: a request-entity builder passed to initEntity, or a query map passed to
 * prepareAction. The filling must happen before initAction submits the action.
 * GetFeedsRequestBuilder and addIntValueToMapProcedure build the query maps and leave out any
 * value equal to their -1 sentinels. getScheduledActionId maps a posted contacts action back to a
 * fixed negative id chosen by its source.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Handler;
import android.text.TextUtils;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.enums.OrderType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostActivityBragEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookTokenRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFbBragEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGoogleContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGplusContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostTwitterMessageEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeApiController extends AbsApiController<IMeApiResponseProcessor> implements
		IMeApiController {

	/**
	 * Fixed ids that getScheduledActionId returns for contact posts from FACEBOOK, GPLUS and
	 * CONTACTS sources. All three differ from NOT_SPECIFIED (-1).
	 */
	public static final int FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -100;
	public static final int GPLUS_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -101;
	public static final int PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -102;
	/**
	 * Sentinel meaning "no value". Int query values equal to it are not sent, and
	 * getScheduledActionId returns it when no fixed id applies.
	 */
	private static final int NOT_SPECIFIED = -1;
	/**
	 * Passed to the base controller by the constructor.
	 */
	private static final String PATH_SEGMENT = "me";

	/**
	 * The feeds request query builder.
	 */
	public static class GetFeedsRequestBuilder {
		/**
		 * Time offset request parameter name.
		 */
		private static final String TIME_OFFSET_QPARAM = "time_offset";

		/**
		 * Order request parameter name.
		 */
		private static final String ORDER_QPARAM = "order";

		/**
		 * Anchor uuid request parameter name.
		 */
		private static final String ANCHOR_UUID_QPARAM = "anchorUUID";

		/**
		 * Default value when unspecified.
		 */
		private static final int DEF_TIMEOFFSET = -1;

		/**
		 * Time offset to start receive.
		 */
		private int timeOffset = DEF_TIMEOFFSET;

		/**
		 * Activity uuid to start receive.
		 */
		private String anchorUUID;

		/**
		 * Sort order.
		 */
		private OrderType order;

		/**
		 * Getter method for time offset.
		 * 
		 * @return Value of time offset.
		 */
		int getTimeOffset() {
			return this.timeOffset;
		}

		/**
		 * Setter of time offset request parameter.
		 * 
		 * @param timeOffset
		 *            Time offset request parameter.
		 */
		public GetFeedsRequestBuilder addTimeOffset(final int timeOffset) {
			this.timeOffset = timeOffset;
			return this;
		}

		/**
		 * Getter method for order type.
		 * 
		 * @return Value of order type.
		 */
		OrderType getOrder() {
			return this.order;
		}

		/**
		 * Setter of order request parameter.
		 * 
		 * @param order
		 *            Order request parameter.
		 */
		public GetFeedsRequestBuilder addOrder(final OrderType order) {
			this.order = order;
			return this;
		}

		/**
		 * Getter method for anchor uuid.
		 * 
		 * @return Value of anchor uuid.
		 */
		String getAnchorUUID() {
			return this.anchorUUID;
		}

		/**
		 * Setter of anchor uuid request parameter.
		 * 
		 * @param anchorUUID
		 *            Anchor uuid request parameter.
		 */
		public void setAnchorUUID(final String anchorUUID) {
			// Unlike the add methods, this setter returns void, so it cannot be used inside a call
			// chain.
			this.anchorUUID = anchorUUID;
		}

		/**
		 * Gets query map.
		 * 
		 * @return Map of query request parameters.
		 */
		public Map<String, String> getQueryMap() {
			// Only parameters that were set are sent. For example, anchorUUID "a1", timeOffset 30
			// and no order give {anchorUUID=a1, time_offset=30}. A fresh builder gives an empty
			// map.
			final Map<String, String> queryMap = new HashMap<String, String>();

			if (!TextUtils.isEmpty(this.anchorUUID)) {
				queryMap.put(ANCHOR_UUID_QPARAM, this.anchorUUID);
			}

			// An offset of exactly -1 cannot be sent because it equals DEF_TIMEOFFSET. 0 and other
			// negative values are sent.
			if (this.timeOffset != DEF_TIMEOFFSET) {
				queryMap.put(TIME_OFFSET_QPARAM, Integer.toString(this.timeOffset));
			}

			if (this.order != null) {
				// The order goes out as the enum constant's name() spelling, not converted in any
				// way.
				queryMap.put(ORDER_QPARAM, this.order.name());
			}

			return queryMap;
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param handler
	 *            Handler of actions.
	 * @param controller
	 *            Controller of actions.
	 */
	public MeApiController(final Handler handler, final IActionController controller) {
		// Hands the handler, the action controller and the "me" segment to the base class.
		super(handler, controller, PATH_SEGMENT);
	}

	@Override
	public int putMe(PutMe.PutMeRequestEntityBuilder builder) {
		AbsNetworkAction<PutMeRequestEntity> action = new PutMe();
		// The entity must be filled from the builder before initAction submits the action.
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int getAchievements() {
		return initAction(new GetAchievements());
	}

	@Override
	public int deleteAchievement(final String achievementUuid) {
		final DeleteAchievement action = new DeleteAchievement();
		action.setAchievementUuid(achievementUuid);
		return initAction(action);
	}

	@Override
	public int getLeaderboards() {
		return initAction(new GetLeaderboards());
	}

	/**
	 * Puts the value into the map when it is specified and the key is not empty.
	 * 
	 * @param intoMap
	 *            Target map.
	 * @param key
	 *            Parameter name.
	 * @param value
	 *            Parameter value.
	 */
	private void addIntValueToMapProcedure(final Map<String, String> intoMap,
			final String key,
			final int value) {
		// Skips a null map, a null or empty key and the -1 sentinel, but 0 is still added. For
		// example, page 0 adds page=0, while page -1 adds nothing.
		if (intoMap != null && value != NOT_SPECIFIED && !TextUtils.isEmpty(key)) {
			intoMap.put(key,
					Integer.toString(value));
		}
	}

	@Override
	public int getLeaderboard(final String key) {
		final GetLeaderboard action = new GetLeaderboard();
		action.setKey(key);
		return initAction(action);
	}

	/**
	 * Builds the request action for leaderboard scores.
	 * 
	 * @param request
	 *            Leaderboard request.
	 * @return Action id.
	 */
	private int getLeaderboardScoresInternal(final RaveLeaderboardsRequest request) {
		// request must be non-null. Its key, contacts flag and version are set on the action
		// itself, while the paging and position values become query parameters.
		final GetLeaderboardScores action = new GetLeaderboardScores();
		final Map<String, String> actionParameters = new HashMap<String, String>();

		action.setLeaderboardKey(request.getKey());
		action.setContactsOnly(request.isContacts());
		action.setVersion(request.getVersion());

		// Example: page 2, page size -1, uuid "u1", score -1 and adjacent 5 produce {page=2,
		// user_uuid=u1, adjacent=5}.
		addIntValueToMapProcedure(actionParameters,
			"page",
			request.getPage());
		addIntValueToMapProcedure(actionParameters,
			"page_size",
			request.getPageSize());

		// user_uuid is added only for a non-empty uuid, so a null or "" uuid sends nothing.
		if (!TextUtils.isEmpty(request.getUuid())) {
			actionParameters.put("user_uuid", request.getUuid());
		}

		addIntValueToMapProcedure(actionParameters,
			"score",
			request.getScore());
		addIntValueToMapProcedure(actionParameters,
			"adjacent",
			request.getAdjacent());
		// The map is handed over even when empty, and always before initAction.
		action.prepareAction(actionParameters);

		return initAction(action);
	}

	@Override
	public int getLeaderboardScores(final RaveLeaderboardsRequest request) {
		return getLeaderboardScoresInternal(request);
	}

	@Override
	public int postFacebookToken(String facebookToken) {
		AbsNetworkAction<PostFacebookTokenRequestEntity> action = new PostFacebookToken();
		// The token is put into a builder, and initEntity builds the request entity from it.
		PostFacebookToken.PostFacebookTokenRequestEntityBuilder builder = new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
		builder.setFacebookToken(facebookToken);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int getNextAchievement() {
		return initAction(new GetNextAchievement());
	}

	@Override
	public int getFeedsByQuery(final FeedType feedType, final GetFeedsRequestBuilder builder) {
		final GetActivities action = new GetActivities();
		action.setFeedType(feedType);
		// builder must be non-null. Its query map, possibly empty, becomes the request query,
		// while the feed type is set on the action.
		action.prepareAction(builder.getQueryMap());
		return initAction(action);
	}

	@Override
	public int getAchievementNextContacts() {
		return initAction(new GetAchievementNextContacts());
	}

	@Override
	public int getFriendsListForApplication(final String appUuid) {
		final GetFriendsForApplication actionGetFriendsForApp = new GetFriendsForApplication();
		actionGetFriendsForApp.setAppUuid(appUuid);

		return initAction(actionGetFriendsForApp);
	}

	@Override
	public int postFbBrag(String fbToken, String message) {
		AbsNetworkAction<PostFbBragEntity> action = new PostFbBrag();
		PostFbBrag.PostFbBragRequestEntityBuilder builderFbBragCall = new PostFbBrag.PostFbBragRequestEntityBuilder();
		// The builder setters return the builder, so the token and message are set in one chain
		// before initEntity.
		builderFbBragCall.setFbToken(fbToken).setMessage(message);
		action.initEntity(builderFbBragCall);

		return initAction(action);
	}

	@Override
	public int postActivityBrags(String messageType, List<String> recipientsList) {
		AbsNetworkAction<PostActivityBragEntity> action = new PostActivityBrags();
		PostActivityBrags.PostActivityBragEntityBuilder builder = new PostActivityBrags.PostActivityBragEntityBuilder();
		// The message type and recipient list go into the entity through the chained builder
		// setters.
		builder.setMessageType(messageType).setRecipientsList(recipientsList);
		action.initEntity(builder);

		return initAction(action);
	}

	@Override
	public int postContacts(String appUuid,
			ContactsSource source,
			ContactsPostField field,
			List<String> data) {
		// source must not be null, because switching on a null enum throws NullPointerException.
		PostContacts action = null;
		IAction.RequestEntityBuilder builder = null;

		// CONTACTS and GG send the data list as usernames, UUIDs or emails, chosen by field, and
		// return inside their case. FACEBOOK, GPLUS and GOOGLE send no data list. They only set a
		// token taken from source.getExtraData(), plus appUuid for GPLUS and GOOGLE, and are
		// submitted after the switch.
		switch (source) {
			case CONTACTS:
			case GG: {
				action = new PostContacts<PostContactsRequestEntity>();
				builder = new PostContacts.PostContactsRequestEntityBuilder();
				switch (field) {
					case USERNAMES:
						((PostContacts.PostContactsRequestEntityBuilder) builder).setSources(source).setUsers(data);
						break;
					case UUIDS:
						((PostContacts.PostContactsRequestEntityBuilder) builder).setSources(source).setUUIDs(data);
						break;
					case EMAILS:
						((PostContacts.PostContactsRequestEntityBuilder) builder).setSources(source).setEmails(data);
						break;
				}
				// The source is also kept on the action, because getPath and getScheduledActionId
				// read it from there.
				action.setSource(source);
				action.initEntity(builder);
				return initAction(action);
			}
			case FACEBOOK:
				action = new PostContacts<PostFacebookContactsRequestEntity>();
				builder = new PostContacts.PostFacebookContactsRequestEntityBuilder();
				PostContacts.PostFacebookContactsRequestEntityBuilder facebookRequestEntityBuilder =
						(PostContacts.PostFacebookContactsRequestEntityBuilder) builder;
				facebookRequestEntityBuilder.setFacebookToken(source.getExtraData());
				break;

			case GPLUS:
				action = new PostContacts<PostGplusContactsRequestEntity>();
				builder = new PostContacts.PostGplusContactsRequestEntityBuilder();
				PostContacts.PostGplusContactsRequestEntityBuilder gPlusRequestEntityBuilder =
						(PostContacts.PostGplusContactsRequestEntityBuilder) builder;
				gPlusRequestEntityBuilder.setGplusToken(source.getExtraData());
				gPlusRequestEntityBuilder.setAppUUID(appUuid);
				break;

			case GOOGLE:
				action = new PostContacts<PostGoogleContactsRequestEntity>();
				builder = new PostContacts.PostGoogleContactsRequestEntityBuilder();
				PostContacts.PostGoogleContactsRequestEntityBuilder googleRequestEntityBuilder =
						(PostContacts.PostGoogleContactsRequestEntityBuilder) builder;
				googleRequestEntityBuilder.setToken(source.getExtraData());
				googleRequestEntityBuilder.setAppUUID(appUuid);
				break;
		}

		// Reached by FACEBOOK, GPLUS and GOOGLE, since the CONTACTS and GG case returns earlier.
		action.setSource(source);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int getContacts(final String withThirdParty) {
		AbsNetworkAction<GetContactsRequestEntity> action = new GetContacts();
		// With a null argument no query is prepared at all. Otherwise with_third_party is the only
		// parameter.
		if (withThirdParty != null) {
			Map<String, String> queries = new HashMap<String, String>(2);
			queries.put("with_third_party", withThirdParty);
			action.prepareAction(queries);
		}
		return initAction(action);
	}

	@Override
	public int getContacts(String withThirdParty, int limit, int offset) {
		AbsNetworkAction<GetContactsRequestEntity> action = new GetContacts();
		// Unlike the one-argument overload, this always sends offset and limit. For example, limit
		// 20 and offset 40 give {offset=40, limit=20}, and with_third_party is added only when
		// non-null.
		Map<String, String> queries = new HashMap<String, String>(2);
		if (withThirdParty != null) {
			queries.put("with_third_party", withThirdParty);
		}
		queries.put("offset",
			Integer.toString(offset));
		queries.put("limit",
			Integer.toString(limit));
		action.prepareAction(queries);
		return initAction(action);
	}

	@Override
	public int getFacebookContacts() {
		return initAction(new GetFacebookContacts());
	}

	@Override
	public int getMeGameRecommendations(String appUuid, int limit, int offset) {
		AbsNetworkAction<Object> action = new GetMeGameRecommendations();
		// app_uuid is put as given, even when null, next to offset and limit, and all three are
		// sent as strings.
		Map<String, String> queries = new HashMap<String, String>(2);
		queries.put("offset",
			Integer.toString(offset));
		queries.put("limit",
			Integer.toString(limit));
		queries.put("app_uuid",
			appUuid);
		action.prepareAction(queries);
		return initAction(action);
	}

	@Override
	public int getGifts() {
		return initAction(new GetGifts());
	}

	@Override
	public int getGiftsCount() {
		return initAction(new GetGiftsCount());
	}

	@Override
	public int sendGift(String giftUuid, String appUuid, List<String> externalIds) {
		return initAction(new SendGift(giftUuid, appUuid, externalIds));
	}

	@Override
	public int requestGift(String appUuid, String giftUuid, List<String> usersUuids) {
		return initAction(new RequestGift(appUuid, giftUuid, usersUuids));
	}

	@Override
	public int getGiftRequests() {
		return initAction(new GetGiftRequests());
	}

	@Override
	public int postFacebookMessageWithMedia(
			String token,
			String facebookMessage,
			String imageUrl) {
		PostFacebookMessageWithMedia action = new PostFacebookMessageWithMedia();
		PostFacebookMessageWithMedia.PostFacebookMessageWithMediaEntityBuilder builder =
				new PostFacebookMessageWithMedia.PostFacebookMessageWithMediaEntityBuilder();
		// The message and token go into the entity, while the image URL is set on the action
		// itself, before initEntity.
		builder.setFacebookMessage(facebookMessage).setToken(token);
		action.setImageUrl(imageUrl);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int postProfileImage(String profileImageUrl) {
		// Only the image URL is set. No request entity is built for this upload.
		AbsActionWithImage<PutMeResponseEntity> action = new PostMeProfileImageUpload();
		action.setImageUrl(profileImageUrl);
		return initAction(action);
	}

	@Override
	public int postFacebookContacts(String facebookToken) {
		AbsNetworkAction<PostFacebookTokenRequestEntity> action = new PostMeFacebookContacts();
		// Reuses PostFacebookToken's builder and entity type, so the request body has the same
		// shape as in postFacebookToken, though a different action sends it.
		PostFacebookToken.PostFacebookTokenRequestEntityBuilder builder = new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
		builder.setFacebookToken(facebookToken);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int postTwitterMessageWithMedia(
			String tokenKey,
			String tokenSecret,
			String twitterMessage,
			String imageUrl) {
		PostTwitterMessageWithMedia action = new PostTwitterMessageWithMedia();
		PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder builder =
				new PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder();
		// The message and both token parts go into the entity, and the image URL is set on the
		// action.
		builder.setTwitterMessage(twitterMessage).setTokenKey(tokenKey).setTokenSecret(tokenSecret);
		action.setImageUrl(imageUrl);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int postTwitterMessage(String tokenKey, String tokenSecret, String twitterMessage) {
		AbsNetworkAction<PostTwitterMessageEntity> action = new PostTwitterMessage();
		PostTwitterMessage.PostTwitterMessageEntityBuilder builder = new PostTwitterMessage.PostTwitterMessageEntityBuilder();
		// Same entity fields as postTwitterMessageWithMedia, without an image.
		builder.setTwitterMessage(twitterMessage).setTokenKey(tokenKey).setTokenSecret(tokenSecret);
		action.initEntity(builder);
		return initAction(action);
	}

	@Override
	public int getScheduledActionId(IAction<?> action) {
		// Only PostContacts actions get fixed ids: FACEBOOK gives -100, GPLUS gives -101 and
		// CONTACTS gives -102. Every other source or action type ends at -1. The action's source
		// must be set, since a null source throws in the switch.
		if (action instanceof PostContacts) {
			PostContacts<?> postContactsAction = (PostContacts<?>) action;

			switch (postContactsAction.getSource()) {
				case FACEBOOK:
					return FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;

				case CONTACTS:
					return PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;

				case GPLUS:
					return GPLUS_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
			}
		}

		return NOT_SPECIFIED;
	}

	@Override
	public int getRandomUsersForApplication(
			final String appUuid,
			final boolean excludeContacts,
			final int limit) {

		final GetMeUsersByAppUuid action = new GetMeUsersByAppUuid();
		// The app uuid, the exclude flag and the limit are set on the action, not sent through a
		// query map or an entity.
		action.setAppUuid(appUuid);
		action.setExcludeContacts(excludeContacts);
		action.setLimit(limit);

		return initAction(action);
	}

	@Override
	public int deleteContact(final String userUuid) {
		// The entity is built in advance with a User that carries only the uuid. The anonymous
		// builder returns this same object to initEntity.
		final DeleteContactRequestEntity entity = new DeleteContactRequestEntity();
		final User user = new User();
		user.setUuid(userUuid);
		entity.setUser(user);

		final AbsNetworkAction<DeleteContactRequestEntity> action = new DeleteContact();

		action.initEntity(new IAction.RequestEntityBuilder<DeleteContactRequestEntity>() {
			@Override
			public DeleteContactRequestEntity initRequestEntityBuilder() {
				return entity;
			}
		});

		return initAction(action);
	}

	@Override
	public int sendGiftToExternalContacts(
			String appUuid,
			List<String> externalUserIds,
			List<String> externalContentTypes) {
		return initAction(new SendGiftExternal(appUuid,
				externalUserIds,
				externalContentTypes));
	}

	@Override
	public int attachGiftTypeForExternalIdsWithKey(
			String gifturl,
			String key,
			int noExternalIds,
			String externalContentType) {
		// Arguments go to PostGiftContent in the reverse order of this method's parameters.
		return initAction(new PostGiftContent(externalContentType,
				noExternalIds,
				key,
				gifturl));
	}

	@Override
	public int fetchIdentities() {
		// Differs from fetchIdentitiesForApplication only in the false flag given to
		// GetIdentities.
		GetIdentities action = new GetIdentities(false);
		return initAction(action);
	}

	@Override
	public int fetchIdentitiesForApplication() {
		GetIdentities action = new GetIdentities(true);
		return initAction(action);
	}
}
