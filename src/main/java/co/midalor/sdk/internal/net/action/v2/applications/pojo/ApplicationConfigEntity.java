package co.midalor.sdk.internal.net.action.v2.applications.pojo;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply of GetApplication: {"data": {...}} with the application's settings.
 */
public class ApplicationConfigEntity extends BaseResponseEntity {

    private static final long serialVersionUID = 1L;
}
