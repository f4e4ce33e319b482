package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupBlockRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.ArrayList;

/**
 * Blocks users in a group with a POST to "groups/<key>/blocked". The users to block travel in the
 * body as a list.
 */
public class CreateGroupUserBlock extends AbsNetworkAction<CreateGroupBlockRequestEntity> {

  /**
   * Path segment for this action
   */
  private final static String PATH = "groups/";
  private String groupKey;

  /**
   * @param pKey the groupKey to set
   */
  public void setKey(String pKey) {
    // This stores the group key used in the path. An unset key ends up as "groups/null/blocked".
    groupKey = pKey;
  }

  /**
   * @return the groupKey
   */
  public String getGroupKey() {
    return groupKey;
  }

  /**
   * Creates new instance and sets the path to default PATH
   */
  public CreateGroupUserBlock() {
    this(PATH);
  }

  /**
   * Creates new instance
   *
   * @param pSegmentPath post-host path segment to be used
   */
  public CreateGroupUserBlock(String pSegmentPath) {
    super(pSegmentPath, ActionMethod.POST, BaseResponseEntity.class);
  }

  @Override
  public String getPath() {
    return PATH + groupKey + "/blocked";
  }

  /**
   * Extends RequestEntityBuilder in order to set a specific type of an entity
   */
  public static class CreateGroupMemberBlockEntityBuilder extends
      IAction.RequestEntityBuilder<CreateGroupBlockRequestEntity> {

    @Override
    public CreateGroupBlockRequestEntity initRequestEntityBuilder() {
      // This creates the entity that setUsers fills, so it must run before setUsers.
      return this.pEntity = new CreateGroupBlockRequestEntity();
    }

    /**
     * Set the users list
     *
     * @param pUsers the users given to this action
     */
    public void setUsers(ArrayList<String> pUsers) {
      // The list is handed over as given, so one call can block several users at once.
      pEntity.setUsers(pUsers);
    }

  }

}
