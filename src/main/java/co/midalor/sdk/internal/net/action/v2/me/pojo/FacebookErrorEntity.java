/*
 * Error reply of the Facebook token post; as an ErrorEntity, it is routed to the processor's Error
 * method.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

/**
 * Error reply of PostFacebookToken.
 */
public class FacebookErrorEntity extends ErrorEntity {

    private static final long serialVersionUID = 1L;
}
