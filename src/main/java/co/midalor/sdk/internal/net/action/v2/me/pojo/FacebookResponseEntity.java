/*
 * Success reply of the Facebook token post; it adds no fields to BaseResponseEntity's untyped
 * data.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply of PostFacebookToken.
 */
public class FacebookResponseEntity extends BaseResponseEntity {

    private static final long serialVersionUID = 1L;
}
