package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupRequestEntity;

/**
 * PUT groups/<key> {"key", "display_name", "is_private", "is_visible", "is_closed"}: changes a group.
 */
public class ModifyGroup extends AbsGroupAction<CreateGroupRequestEntity> {

    public ModifyGroup() {
        super("groups/%1$s", ActionMethod.PUT, GetGroupResponseEntity.class);
    }
}
