/*
 * Only %1$s appears in the pattern, so String.format ignores any uuid set on this action; the
 * reply is read into BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE groups/<key>: deletes a group.
 */
public class DeleteGroup extends AbsGroupAction<EmptyRequestEntity> {

    public DeleteGroup() {
        super("groups/%1$s", ActionMethod.DELETE, BaseResponseEntity.class);
    }
}
