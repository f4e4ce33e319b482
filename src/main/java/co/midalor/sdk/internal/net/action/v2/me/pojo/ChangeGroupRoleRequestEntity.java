/*
 * Serializable body holding only the GroupRole for a member role change; the role stays null until
 * it is set.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;
import java.io.Serializable;

public class ChangeGroupRoleRequestEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private GroupRole role;

    public GroupRole getRole() {
        return role;
    }

    public void setRole(GroupRole role) {
        this.role = role;
    }

}
