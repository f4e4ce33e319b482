package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ChangeGroupRoleRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Changes a member's role with a PUT. The group key and member uuid go in the path, and the new
 * role goes in the body.
 */
public class ChangeGroupMemberRole extends AbsNetworkAction<ChangeGroupRoleRequestEntity> {

  /**
   * Path segment for this action
   */
  private final static String PATH = "groups/";
  /**
   * Both uuid and groupKey must be set before the path is built. An unset value is concatenated as
   * the text "null".
   */
  private String uuid;
  private String groupKey;

  /**
   * @return the groupKey
   */
  public String getGroupKey() {
    return groupKey;
  }

  /**
   * @param pGroupKey the groupKey to set
   */
  public void setGroupKey(String pGroupKey) {
    groupKey = pGroupKey;
  }

  /**
   * @return the uuid
   */
  public String getUuid() {
    return uuid;
  }

  /**
   * @param pUuid the uuid to set
   */
  public void setUuid(String pUuid) {
    uuid = pUuid;
  }

  /**
   * Creates new instance and sets the path to default PATH
   */
  public ChangeGroupMemberRole() {
    this(PATH);
  }

  /**
   * Creates new instance
   *
   * @param pSegmentPath post-host path segment to be used
   */
  public ChangeGroupMemberRole(String pSegmentPath) {
    super(pSegmentPath, ActionMethod.PUT, BaseResponseEntity.class);
  }

  @Override
  public String getPath() {
    // This path does not use the segment passed to the constructor. For key "g1" and uuid "u1" it
    // gives "groups/g1/change_role/u1".
    return PATH + groupKey + "/change_role/" + uuid;
  }

  /**
   * Extends RequestEntityBuilder in order to set a specific type of an entity
   */
  public static class ChangeGroupRoleEntityBuilder extends
      IAction.RequestEntityBuilder<ChangeGroupRoleRequestEntity> {

    @Override
    public ChangeGroupRoleRequestEntity initRequestEntityBuilder() {
      // This creates the entity that setRole writes into, so it must run before setRole.
      return this.pEntity = new ChangeGroupRoleRequestEntity();
    }

    /**
     * Set the role
     *
     * @param pRole the role is a given for this action
     */
    public void setRole(GroupRole pRole) {
      pEntity.setRole(pRole);
    }

  }

}
