package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.ApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.GiftContentResponseEntity;

/**
 * Gets the replies of the common (applications) actions, each in the method named after its
 * action.
 */
public interface ICommonApiResponseProcessor {

    void Error(ErrorEntity error);

    void GetGameRecommendations(ApplicationsResponseEntity response);

    void GetGiftContent(GiftContentResponseEntity response);

    void DeleteGiftContent(GiftContentResponseEntity response);
}
