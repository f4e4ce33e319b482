/*
 * Turns each group operation into a network action object and hands it to the inherited
 * initAction, returning that call's int result. Actions follow one of three shapes: path-only
 * actions take the group key and sometimes a user uuid through setters; search actions get a
 * single-entry query map through prepareAction; and create, modify, role change and block actions
 * get a request body built by an entity builder and attached with initEntity. Every setter,
 * prepareAction and initEntity call happens before initAction, so each action is complete when it
 * is passed on, and the controller keeps no state of its own.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import android.os.Handler;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.groups.ChangeGroupMemberRole.ChangeGroupRoleEntityBuilder;
import co.midalor.sdk.internal.net.action.v2.groups.CreateGroup.CreateGroupEntityBuilder;
import co.midalor.sdk.internal.net.action.v2.groups.CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupRequestEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Integration with the Groups api.
 */
public class GroupsApiController extends AbsApiController<IGroupsApiResponseProcessor>
    implements IGroupsApiController {

  /**
   * An empty segment is passed to the base controller; the group actions shown build their own
   * paths starting with "groups", for example CreateGroup returns "groups" and
   * CreateGroupUserBlock returns "groups/" + key + "/blocked".
   */
  private static final String PATH_SEGMENT = "";

  /**
   * Creates new instance and does normal initialization
   *
   * @param ah actionHandler for using in the request's async routine
   * @param ac action controller to pass actions to
   */
  public GroupsApiController(Handler ah, IActionController ac) {
    super(ah, ac, PATH_SEGMENT);
  }

  @Override
  public int getScheduledActionId(IAction<?> action) {
    // No action is matched to a scheduled id here; -1 is returned for any input, the same value
    // CommonApiController returns.
    return -1;
  }

  @Override
  public int getGroup(String key) {
    GetGroup action = new GetGroup();
    // The key is the only input, set on the action itself rather than sent as a parameter or body.
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int getGroups() {
    return initAction(new GetGroups());
  }

  @Override
  public int getGroupsByQuery(String query) {
    AbsNetworkAction<EmptyRequestEntity> action = new GetGroupsByQuery();
    // Capacity 1 fits the single "query" entry; a null query is stored as a null value, since
    // HashMap accepts null values.
    Map<String, String> params = new HashMap<>(1);
    params.put("query", query);
    action.prepareAction(params);
    return initAction(action);
  }

  @Override
  public int getMyGroups() {
    return initAction(new GetMyGroups());
  }

  @Override
  public int getMyGroupsByQuery(String query) {
    AbsNetworkAction<EmptyRequestEntity> action = new GetMyGroupsByQuery();
    // Same single-entry query map as getGroupsByQuery, applied to the action for the current
    // user's groups.
    Map<String, String> params = new HashMap<>(1);
    params.put("query", query);
    action.prepareAction(params);
    return initAction(action);
  }

  @Override
  public int createGroup(String key, String displayName, boolean isPrivate, boolean isVisible,
      boolean isClosed) {
    AbsNetworkAction<CreateGroupRequestEntity> action = new CreateGroup();
    // The builder collects the five group fields into a CreateGroupRequestEntity, which initEntity
    // then attaches to the action as its request body.
    CreateGroupEntityBuilder entityBuilder = new CreateGroupEntityBuilder();
    entityBuilder.setKey(key);
    entityBuilder.setDisplayName(displayName);
    entityBuilder.setIsPrivate(isPrivate);
    entityBuilder.setIsVisible(isVisible);
    entityBuilder.setIsClosed(isClosed);
    action.initEntity(entityBuilder);
    return initAction(action);
  }

  @Override
  public int modifyGroup(String key, String displayName, boolean isPrivate, boolean isVisible,
      boolean isClosed) {
    ModifyGroup action = new ModifyGroup();
    // The key is set twice: on the action, and in the body through the builder, since modify
    // reuses the create builder and its body fields.
    action.setKey(key);
    CreateGroupEntityBuilder entityBuilder = new CreateGroupEntityBuilder();
    entityBuilder.setKey(key);
    entityBuilder.setDisplayName(displayName);
    entityBuilder.setIsPrivate(isPrivate);
    entityBuilder.setIsVisible(isVisible);
    entityBuilder.setIsClosed(isClosed);
    action.initEntity(entityBuilder);
    return initAction(action);
  }

  @Override
  public int deleteGroup(String key) {
    DeleteGroup action = new DeleteGroup();
    // Deletion needs only the key on the action; no body is attached.
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int getGroupMembers(String key) {
    GetGroupMembers action = new GetGroupMembers();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int getGroupMember(String key, String uuid) {
    GetGroupMember action = new GetGroupMember();
    // Both the key and the member uuid are set on the action, which needs the two to address one
    // member.
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int removeGroupMember(String key, String uuid) {
    RemoveGroupMember action = new RemoveGroupMember();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int changeGroupMemberRole(String key, String uuid, GroupRole role) {
    ChangeGroupMemberRole action = new ChangeGroupMemberRole();
    ChangeGroupRoleEntityBuilder entityBuilder = new ChangeGroupRoleEntityBuilder();
    // The key and uuid end up in the path, not the body: with key "team1" and uuid "u42", getPath
    // returns "groups/team1/change_role/u42".
    action.setGroupKey(key);
    action.setUuid(uuid);
    // Only the role goes into the body, through the builder's ChangeGroupRoleRequestEntity.
    entityBuilder.setRole(role);
    action.initEntity(entityBuilder);
    return initAction(action);
  }

  @Override
  public int getGroupBlockedUsers(String key) {
    GetGroupBlockedUsers action = new GetGroupBlockedUsers();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int getGroupApplications(String key) {
    GetGroupApplications action = new GetGroupApplications();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int createGroupApplication(String key, String uuid) {
    CreateGroupApplication action = new CreateGroupApplication();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int revokeGroupApplication(String key, String uuid) {
    RevokeGroupApplication action = new RevokeGroupApplication();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int acceptGroupApplication(String key, String uuid) {
    AcceptGroupApplication action = new AcceptGroupApplication();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int rejectGroupApplication(String key, String uuid) {
    RejectGroupApplication action = new RejectGroupApplication();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int getGroupInvites(String key) {
    GetGroupJoinInvites action = new GetGroupJoinInvites();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int createGroupInvite(String key, String uuid) {
    CreateGroupInvite action = new CreateGroupInvite();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int revokeGroupInvite(String key, String uuid) {
    RevokeGroupInvite action = new RevokeGroupInvite();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int rejectGroupInvite(String key) {
    RevokeGroupInvite action = new RevokeGroupInvite();
    action.setKey(key);
    action.setUuid(MidaLor.getCurrentUser().getRaveId());
    return initAction(action);
  }

  @Override
  public int acceptGroupInvite(String key) {
    AcceptGroupInvite action = new AcceptGroupInvite();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int createGroupUserBlock(String key, String uuid) {
    CreateGroupUserBlock action = new CreateGroupUserBlock();
    action.setKey(key);
    CreateGroupMemberBlockEntityBuilder entityBuilder = new CreateGroupMemberBlockEntityBuilder();
    // The body entity takes a list of user ids, so a single uuid is wrapped in a one-element list;
    // one call blocks one user.
    ArrayList<String> userList = new ArrayList<>();
    userList.add(uuid);
    entityBuilder.setUsers(userList);
    action.initEntity(entityBuilder);
    return initAction(action);
  }

  @Override
  public int revokeGroupUserBlock(String key, String uuid) {
    RevokeGroupUserBlock action = new RevokeGroupUserBlock();
    action.setKey(key);
    // Revoking reuses the block builder, so the body has the same one-user list shape as
    // createGroupUserBlock.
    CreateGroupMemberBlockEntityBuilder entityBuilder = new CreateGroupMemberBlockEntityBuilder();
    ArrayList<String> userList = new ArrayList<>();
    userList.add(uuid);
    entityBuilder.setUsers(userList);
    action.initEntity(entityBuilder);
    return initAction(action);
  }

  @Override
  public int getIsUserInGroup(String key, String uuid) {
    // Key and uuid are set on the action, which asks whether that one user belongs to the group.
    GetIsUserInGroup action = new GetIsUserInGroup();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int getMyInvites() {
    // Takes no arguments: the action needs no key or uuid from the caller.
    return initAction(new GetMyGroupInvites());
  }

  @Override
  public int getMyApplications() {
    return initAction(new GetMyGroupApplications());
  }

}
