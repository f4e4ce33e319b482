package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupRequestEntity;

/**
 * Creates a group with a POST. The reply is parsed as GetGroupResponseEntity rather than
 * BaseResponseEntity, so it carries the group.
 */
public class CreateGroup extends AbsNetworkAction<CreateGroupRequestEntity> {

  /**
   * Path segment for this action
   */
  private final static String PATH = "groups";

  /**
   * Creates new instance and sets the path to default PATH
   */
  public CreateGroup() {
    this(PATH);
  }

  /**
   * Creates new instance
   *
   * @param pSegmentPath post-host path segment to be used
   */
  public CreateGroup(String pSegmentPath) {
    // The response class chosen here decides how the server reply is parsed.
    super(pSegmentPath, ActionMethod.POST, GetGroupResponseEntity.class);
  }

  @Override
  public String getPath() {
    // This always returns "groups", even when another segment was passed to the constructor.
    return PATH;
  }

  /**
   * Extends RequestEntityBuilder in order to set a specific type of an entity
   */
  public static class CreateGroupEntityBuilder extends
      IAction.RequestEntityBuilder<CreateGroupRequestEntity> {

    @Override
    public CreateGroupRequestEntity initRequestEntityBuilder() {
      // This creates the entity that every setter below writes into. Calling a setter before it
      // runs would dereference a null entity.
      return this.pEntity = new CreateGroupRequestEntity();
    }

    /**
     * Set the is visible
     *
     * @param pIsVisible the is visible is a given for this action
     */
    public void setIsVisible(boolean pIsVisible) {
      // The three flags are plain booleans, so each is always sent, and false is sent explicitly
      // rather than left out.
      pEntity.setIs_visible(pIsVisible);
    }

    /**
     * Set the key
     *
     * @param pKey the key is a given for this action
     */
    public void setKey(String pKey) {
      pEntity.setKey(pKey);
    }

    /**
     * Set the is private
     *
     * @param pIsPrivate the is private is a given for this action
     */
    public void setIsPrivate(boolean pIsPrivate) {
      pEntity.setIs_private(pIsPrivate);
    }

    /**
     * Set the display name
     *
     * @param pDisplayName the display name is a given for this action
     */
    public void setDisplayName(String pDisplayName) {
      pEntity.setDisplay_name(pDisplayName);
    }

    /**
     * Set the is closed
     *
     * @param pIsClosed the is closed is a given for this action
     */
    public void setIsClosed(boolean pIsClosed) {
      pEntity.setIs_closed(pIsClosed);
    }

  }
}
