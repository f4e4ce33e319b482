/*
 * Builds one greenDAO session over a single SQLiteDatabase, with one data access object for each
 * of twenty-five entity tables. The constructor takes a shared map of per-table configurations and
 * copies each entry. It gives each copy an identity scope of the requested type, builds the
 * matching DAO on that copy, and registers the DAO under its entity class so the base session's
 * generic entity calls can find it. The per-table configs stay as fields because clear() reaches
 * each table's entity cache through them. Callers fetch the typed DAOs through the getters, and
 * every getter returns the same instance for the life of the session.
 */
package co.midalor.sdk.internal.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configurations; each holds the identity scope (entity
     * cache) that its DAO uses and that clear() empties.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig contactSourceDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig achievementDaoConfig;
    private final DaoConfig userApplicationDaoConfig;
    private final DaoConfig leaderboardDaoConfig;
    private final DaoConfig leaderboardViewDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig groupApplicationDaoConfig;
    private final DaoConfig groupInviteDaoConfig;
    private final DaoConfig groupMemberBlockDaoConfig;
    private final DaoConfig scoreDaoConfig;
    private final DaoConfig activityDaoConfig;
    private final DaoConfig addressFromDaoConfig;
    private final DaoConfig addressToDaoConfig;
    private final DaoConfig applicationDaoConfig;
    private final DaoConfig resourcesDaoConfig;
    private final DaoConfig giftDaoConfig;
    private final DaoConfig giftRequestDaoConfig;
    private final DaoConfig giftTypeDaoConfig;
    private final DaoConfig pendingActionDaoConfig;
    private final DaoConfig appDataKeyDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig followerDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters, so all callers of one
     * session share these DAO instances and their caches.
     */
    private final UserDao userDao;
    private final ContactSourceDao contactSourceDao;
    private final DeviceDao deviceDao;
    private final AchievementDao achievementDao;
    private final UserApplicationDao userApplicationDao;
    private final LeaderboardDao leaderboardDao;
    private final LeaderboardViewDao leaderboardViewDao;
    private final GroupDao groupDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupApplicationDao groupApplicationDao;
    private final GroupInviteDao groupInviteDao;
    private final GroupMemberBlockDao groupMemberBlockDao;
    private final ScoreDao scoreDao;
    private final ActivityDao activityDao;
    private final AddressFromDao addressFromDao;
    private final AddressToDao addressToDao;
    private final ApplicationDao applicationDao;
    private final ResourcesDao resourcesDao;
    private final GiftDao giftDao;
    private final GiftRequestDao giftRequestDao;
    private final GiftTypeDao giftTypeDao;
    private final PendingActionDao pendingActionDao;
    private final AppDataKeyDao appDataKeyDao;
    private final FriendDao friendDao;
    private final FollowerDao followerDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below; for a missing one, get()
     * returns null and the following clone() throws NullPointerException, so no session is built.
     * The same map can serve many sessions because each session works only on its own clones.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database handle that the DAOs and the generic session calls
        // run against.
        super(db);

        // The clone comes before initIdentityScope so the scope is set on this session's copy.
        // Scoping the shared map entry directly would make every session built from that map share
        // one entity cache. With IdentityScopeType.Session each table gets its own cache here, so
        // loading the same row twice in this session yields the same object; with
        // IdentityScopeType.None no cache is kept.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        contactSourceDaoConfig = daoConfigMap.get(ContactSourceDao.class).clone();
        contactSourceDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        achievementDaoConfig = daoConfigMap.get(AchievementDao.class).clone();
        achievementDaoConfig.initIdentityScope(type);

        userApplicationDaoConfig = daoConfigMap.get(UserApplicationDao.class).clone();
        userApplicationDaoConfig.initIdentityScope(type);

        leaderboardDaoConfig = daoConfigMap.get(LeaderboardDao.class).clone();
        leaderboardDaoConfig.initIdentityScope(type);

        leaderboardViewDaoConfig = daoConfigMap.get(LeaderboardViewDao.class).clone();
        leaderboardViewDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        groupApplicationDaoConfig = daoConfigMap.get(GroupApplicationDao.class).clone();
        groupApplicationDaoConfig.initIdentityScope(type);

        groupInviteDaoConfig = daoConfigMap.get(GroupInviteDao.class).clone();
        groupInviteDaoConfig.initIdentityScope(type);

        groupMemberBlockDaoConfig = daoConfigMap.get(GroupMemberBlockDao.class).clone();
        groupMemberBlockDaoConfig.initIdentityScope(type);

        scoreDaoConfig = daoConfigMap.get(ScoreDao.class).clone();
        scoreDaoConfig.initIdentityScope(type);

        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        activityDaoConfig.initIdentityScope(type);

        addressFromDaoConfig = daoConfigMap.get(AddressFromDao.class).clone();
        addressFromDaoConfig.initIdentityScope(type);

        addressToDaoConfig = daoConfigMap.get(AddressToDao.class).clone();
        addressToDaoConfig.initIdentityScope(type);

        applicationDaoConfig = daoConfigMap.get(ApplicationDao.class).clone();
        applicationDaoConfig.initIdentityScope(type);

        resourcesDaoConfig = daoConfigMap.get(ResourcesDao.class).clone();
        resourcesDaoConfig.initIdentityScope(type);

        giftDaoConfig = daoConfigMap.get(GiftDao.class).clone();
        giftDaoConfig.initIdentityScope(type);

        giftRequestDaoConfig = daoConfigMap.get(GiftRequestDao.class).clone();
        giftRequestDaoConfig.initIdentityScope(type);

        giftTypeDaoConfig = daoConfigMap.get(GiftTypeDao.class).clone();
        giftTypeDaoConfig.initIdentityScope(type);

        pendingActionDaoConfig = daoConfigMap.get(PendingActionDao.class).clone();
        pendingActionDaoConfig.initIdentityScope(type);

        appDataKeyDaoConfig = daoConfigMap.get(AppDataKeyDao.class).clone();
        appDataKeyDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        followerDaoConfig = daoConfigMap.get(FollowerDao.class).clone();
        followerDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config has its identity scope, since each DAO
        // takes its config's scope when it is constructed; swapping these two blocks would build
        // DAOs that never see the caches. Passing this ties each DAO back to this session.
        userDao = new UserDao(userDaoConfig, this);
        contactSourceDao = new ContactSourceDao(contactSourceDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        achievementDao = new AchievementDao(achievementDaoConfig, this);
        userApplicationDao = new UserApplicationDao(userApplicationDaoConfig, this);
        leaderboardDao = new LeaderboardDao(leaderboardDaoConfig, this);
        leaderboardViewDao = new LeaderboardViewDao(leaderboardViewDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        groupApplicationDao = new GroupApplicationDao(groupApplicationDaoConfig, this);
        groupInviteDao = new GroupInviteDao(groupInviteDaoConfig, this);
        groupMemberBlockDao = new GroupMemberBlockDao(groupMemberBlockDaoConfig, this);
        scoreDao = new ScoreDao(scoreDaoConfig, this);
        activityDao = new ActivityDao(activityDaoConfig, this);
        addressFromDao = new AddressFromDao(addressFromDaoConfig, this);
        addressToDao = new AddressToDao(addressToDaoConfig, this);
        applicationDao = new ApplicationDao(applicationDaoConfig, this);
        resourcesDao = new ResourcesDao(resourcesDaoConfig, this);
        giftDao = new GiftDao(giftDaoConfig, this);
        giftRequestDao = new GiftRequestDao(giftRequestDaoConfig, this);
        giftTypeDao = new GiftTypeDao(giftTypeDaoConfig, this);
        pendingActionDao = new PendingActionDao(pendingActionDaoConfig, this);
        appDataKeyDao = new AppDataKeyDao(appDataKeyDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        followerDao = new FollowerDao(followerDaoConfig, this);

        // Maps each entity class to its DAO so base-class calls such as insert(entity) or
        // load(Class, key) choose the right table from the object's class; an entity whose class
        // is not registered here cannot go through those generic calls.
        registerDao(User.class, userDao);
        registerDao(ContactSource.class, contactSourceDao);
        registerDao(Device.class, deviceDao);
        registerDao(Achievement.class, achievementDao);
        registerDao(UserApplication.class, userApplicationDao);
        registerDao(Leaderboard.class, leaderboardDao);
        registerDao(LeaderboardView.class, leaderboardViewDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(GroupApplication.class, groupApplicationDao);
        registerDao(GroupInvite.class, groupInviteDao);
        registerDao(GroupMemberBlock.class, groupMemberBlockDao);
        registerDao(Score.class, scoreDao);
        registerDao(Activity.class, activityDao);
        registerDao(AddressFrom.class, addressFromDao);
        registerDao(AddressTo.class, addressToDao);
        registerDao(Application.class, applicationDao);
        registerDao(Resources.class, resourcesDao);
        registerDao(Gift.class, giftDao);
        registerDao(GiftRequest.class, giftRequestDao);
        registerDao(GiftType.class, giftTypeDao);
        registerDao(PendingAction.class, pendingActionDao);
        registerDao(AppDataKey.class, appDataKeyDao);
        registerDao(Friend.class, friendDao);
        registerDao(Follower.class, followerDao);
    }
    
    /**
     * Empties every table's entity cache in this session, so later loads build fresh objects from
     * the database instead of returning earlier instances; database rows are untouched. Entity
     * objects that callers already hold keep their current field values but are no longer the ones
     * the session hands out.
     */
    public void clear() {
        // The scope is reached through the config, and the DAO holds that same scope object, so
        // the DAO sees the emptied cache at once.
        userDaoConfig.getIdentityScope().clear();
        contactSourceDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        achievementDaoConfig.getIdentityScope().clear();
        userApplicationDaoConfig.getIdentityScope().clear();
        leaderboardDaoConfig.getIdentityScope().clear();
        leaderboardViewDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        groupMemberDaoConfig.getIdentityScope().clear();
        groupApplicationDaoConfig.getIdentityScope().clear();
        groupInviteDaoConfig.getIdentityScope().clear();
        groupMemberBlockDaoConfig.getIdentityScope().clear();
        scoreDaoConfig.getIdentityScope().clear();
        activityDaoConfig.getIdentityScope().clear();
        addressFromDaoConfig.getIdentityScope().clear();
        addressToDaoConfig.getIdentityScope().clear();
        applicationDaoConfig.getIdentityScope().clear();
        resourcesDaoConfig.getIdentityScope().clear();
        giftDaoConfig.getIdentityScope().clear();
        giftRequestDaoConfig.getIdentityScope().clear();
        giftTypeDaoConfig.getIdentityScope().clear();
        pendingActionDaoConfig.getIdentityScope().clear();
        appDataKeyDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
        followerDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO built in the constructor; no new instance is created and no query runs here.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public ContactSourceDao getContactSourceDao() {
        return contactSourceDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public AchievementDao getAchievementDao() {
        return achievementDao;
    }

    public UserApplicationDao getUserApplicationDao() {
        return userApplicationDao;
    }

    public LeaderboardDao getLeaderboardDao() {
        return leaderboardDao;
    }

    public LeaderboardViewDao getLeaderboardViewDao() {
        return leaderboardViewDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupApplicationDao getGroupApplicationDao() {
        return groupApplicationDao;
    }

    public GroupInviteDao getGroupInviteDao() {
        return groupInviteDao;
    }

    public GroupMemberBlockDao getGroupMemberBlockDao() {
        return groupMemberBlockDao;
    }

    public ScoreDao getScoreDao() {
        return scoreDao;
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public AddressFromDao getAddressFromDao() {
        return addressFromDao;
    }

    public AddressToDao getAddressToDao() {
        return addressToDao;
    }

    public ApplicationDao getApplicationDao() {
        return applicationDao;
    }

    public ResourcesDao getResourcesDao() {
        return resourcesDao;
    }

    public GiftDao getGiftDao() {
        return giftDao;
    }

    public GiftRequestDao getGiftRequestDao() {
        return giftRequestDao;
    }

    public GiftTypeDao getGiftTypeDao() {
        return giftTypeDao;
    }

    public PendingActionDao getPendingActionDao() {
        return pendingActionDao;
    }

    public AppDataKeyDao getAppDataKeyDao() {
        return appDataKeyDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    /**
     * Last of the typed getters. A DAO added to this session needs a config field, a
     * clone-and-scope step, construction, registration, a clear() line and a getter like this one
     * to behave like the others.
     */
    public FollowerDao getFollowerDao() {
        return followerDao;
    }
}
