/*
 * With key "g1" the path is "groups/g1", and the reply is read into GetGroupResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * GET groups/<key>: one group.
 */
public class GetGroup extends AbsGroupAction<EmptyRequestEntity> {

    public GetGroup() {
        super("groups/%1$s", ActionMethod.GET, GetGroupResponseEntity.class);
    }
}
