package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST groups/<key>/applications: the player applies to join a group.
 */
public class CreateGroupApplication extends AbsGroupAction<EmptyRequestEntity> {

    public CreateGroupApplication() {
        super("groups/%1$s/applications", ActionMethod.POST, BaseResponseEntity.class);
    }
}
