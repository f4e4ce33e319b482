/*
 * Rejects a pending group application with an empty body; the format pattern's first slot takes
 * the group key and the second takes the application uuid.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST groups/<key>/applications/<uuid>/reject: refuses an application.
 */
public class RejectGroupApplication extends AbsGroupAction<EmptyRequestEntity> {

    public RejectGroupApplication() {
        super("groups/%1$s/applications/%2$s/reject", ActionMethod.POST, BaseResponseEntity.class);
    }
}
