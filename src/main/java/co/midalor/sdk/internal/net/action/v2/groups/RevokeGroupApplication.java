/*
 * Withdraws a group application; it shares the applications/<uuid> path with
 * RejectGroupApplication but uses DELETE and has no /reject suffix.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE groups/<key>/applications/<uuid>: withdraws an application.
 */
public class RevokeGroupApplication extends AbsGroupAction<EmptyRequestEntity> {

    public RevokeGroupApplication() {
        super("groups/%1$s/applications/%2$s", ActionMethod.DELETE, BaseResponseEntity.class);
    }
}
