/*
 * A POST whose pattern takes both the group key and the applicant uuid; key "g1" and uuid "u2"
 * give "groups/g1/applications/u2/accept".
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST groups/<key>/applications/<uuid>/accept: the applicant becomes a member.
 */
public class AcceptGroupApplication extends AbsGroupAction<EmptyRequestEntity> {

    public AcceptGroupApplication() {
        super("groups/%1$s/applications/%2$s/accept", ActionMethod.POST, BaseResponseEntity.class);
    }
}
