/*
 * Runs requests on the common API controller that need no signed-in player: application
 * recommendations, and fetching or detaching the gift content tied to an external id. Each public
 * method starts a controller call and binds the callback set at that moment to the returned
 * operation id. The reply comes back through MyResponseProcessor, which publishes it to that
 * callback; recommendations are first written to the shared RaveMeCache.
 */
package co.midalor.sdk.internal;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.net.action.v2.CommonApiController;
import co.midalor.sdk.internal.net.action.v2.ICommonApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.pojo.ApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GiftContentResponseEntity;

/**
 * Operations on application resources that need no player: game recommendations and the gift
 * keys of external requests.
 */
public class RaveCommonManager extends RaveBaseManager<ICommonApiResponseProcessor, CommonApiController> {

    private final RaveMeCache mCache;

    /**
     * The base constructor installs the processor before mCache is assigned. This works only
     * because MyResponseProcessor reads mCache when a reply arrives, not when it is built.
     */
    public RaveCommonManager(RaveSessionMediator sessionMediator, RaveMeCache cache) {
        super(sessionMediator);
        mCache = cache;
    }

    public RaveMeCache getCache() {
        return mCache;
    }

    @Override
    public Class<CommonApiController> getApiController() {
        return CommonApiController.class;
    }

    @Override
    public ICommonApiResponseProcessor getResponseProcessor() {
        return new MyResponseProcessor();
    }

    public int getGameRecommendations(int offset, int limit) {
        // The controller is handed the application id from RaveSettings, then limit ahead of
        // offset.
        return bind(getController().getGameRecommedations(RaveSettings.get(RaveSettings.General.ApplicationID), limit, offset));
    }

    public int fetchGiftTypeForExternalId(String externalId, String source) {
        return bind(getController().fetchGiftTypeForExternalId(externalId, source));
    }

    public int detachGiftTypeForExternalId(String externalId, String source) {
        return bind(getController().detachGiftTypeForExternalId(externalId, source));
    }

    public class MyResponseProcessor implements ICommonApiResponseProcessor {

        @Override
        public void Error(ErrorEntity error) {
            publishError(error.getError().getCode(), error.getError().getMessage());
        }

        @Override
        public void GetGameRecommendations(ApplicationsResponseEntity response) {
            // The apps are saved before done, so a callback that reads the cache already sees the
            // new list.
            mCache.saveApps(response.getData().applications);
            done(response.getData().applications);
        }

        @Override
        public void GetGiftContent(GiftContentResponseEntity response) {
            done(response.getData());
        }

        @Override
        public void DeleteGiftContent(GiftContentResponseEntity response) {
            done(response.getData());
        }
    }
}
