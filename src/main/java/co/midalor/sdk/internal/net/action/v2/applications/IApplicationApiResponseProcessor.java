package co.midalor.sdk.internal.net.action.v2.applications;

import co.midalor.sdk.internal.net.action.v2.applications.pojo.GetGiftTypesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * Gets the replies of the applications actions, each in the method named after its action.
 */
public interface IApplicationApiResponseProcessor {

    void Error(ErrorEntity error);

    void GetGiftTypes(GetGiftTypesResponseEntity response);
}
