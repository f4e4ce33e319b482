package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;

/**
 * A groups action on one group ("groups/<key>...") and, for some, one user of it. The path is
 * the pattern with %1$s = the group key and %2$s = the user uuid.
 */
public abstract class AbsGroupAction<E> extends AbsNetworkAction<E> {

    private String groupKey;
    private String uuid;

    public AbsGroupAction(String pathPattern, ActionMethod method, Class<?> responseClass) {
        super(pathPattern, method, responseClass);
    }

    public void setKey(String key) {
        groupKey = key;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getPath() {
        return String.format(super.getPath(), groupKey, uuid);
    }
}
