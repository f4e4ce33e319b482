/*
 * Keeps a local greenDAO database copy of the current user's data so callers can read it without a
 * network call: users and contacts with their sources, achievements, leaderboards with cached
 * score pages, gifts, gift requests, applications and groups. Save methods merge incoming server
 * lists into stored rows by a natural key (key, uuid, or key plus uuid) and update matches in
 * place, so local row ids survive. Many of them also delete cached rows that are missing from a
 * full list. Load methods run greenDAO queries and map rows back to entities or contact objects.
 * Contact sources live in their own table keyed by user uuid, and clear and clearExcept empty the
 * tables in bulk.
 */
package co.midalor.sdk.internal.cache;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.dao.AchievementDao;
import co.midalor.sdk.internal.dao.Application;
import co.midalor.sdk.internal.dao.ApplicationDao;
import co.midalor.sdk.internal.dao.ContactSource;
import co.midalor.sdk.internal.dao.ContactSourceDao;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.sdk.internal.dao.Gift;
import co.midalor.sdk.internal.dao.GiftDao;
import co.midalor.sdk.internal.dao.GiftRequest;
import co.midalor.sdk.internal.dao.GiftRequestDao;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.dao.GroupApplicationDao;
import co.midalor.sdk.internal.dao.GroupDao;
import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.dao.GroupInviteDao;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.dao.GroupMemberBlockDao;
import co.midalor.sdk.internal.dao.GroupMemberDao;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.LeaderboardDao;
import co.midalor.sdk.internal.dao.LeaderboardView;
import co.midalor.sdk.internal.dao.LeaderboardViewDao;
import co.midalor.sdk.internal.dao.Score;
import co.midalor.sdk.internal.dao.ScoreDao;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.dao.UserApplication;
import co.midalor.sdk.internal.dao.UserApplicationDao;
import co.midalor.sdk.internal.dao.UserDao;
import co.midalor.sdk.internal.net.action.v2.enums.UserKind;
import co.midalor.sdk.internal.net.action.v2.groups.DeleteGroup;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupApplications;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupBlockedUsers;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupJoinInvites;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMember;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMembers;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboardScores;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GetLeaderboardScoresResponseEntity;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Local greenDAO cache of the current user's data. Every DAO is fetched from the mediator's
 * session on each call and none is held in a field. All methods run on the calling thread.
 */
public class RaveMeCache {
    /**
     * Sentinel version: loadLeaderboardByKeyAndVersion replaces it with the latestVersion stored
     * on the leaderboard row before querying.
     */
    public static final int NOT_SPECIFIED = -1;
    private static final String TAG = "RaveMeCache";

    /**
     * The only state this class holds. Every DAO getter goes through it, so each operation uses
     * whatever DaoSession the mediator returns at that moment.
     */
    private RaveSessionMediator mMediator;

    public RaveMeCache(RaveSessionMediator mediator) {
        mMediator = mediator;
    }

    private UserDao getUserDao()  {
        return mMediator.getDaoSession().getUserDao();
    }

    /**
     * Upserts a user by uuid. When a row with the same uuid exists, its local id is copied onto
     * the incoming object so that insertOrReplace overwrites that row instead of adding a second
     * one. The stored third-party id is copied over as well, so it survives even though every
     * other column is replaced. Kind is stored as the enum ordinal, so reordering UserKind would
     * change the meaning of rows already saved.
     */
    public void saveUser(UserKind kind, User user) {
        RaveLog.d(TAG, "Saving user ("+kind+") ["+user.getUuid()+"]");
        User cached = loadUserByUuid(user.getUuid());
        if (cached != null) {
            RaveLog.d(TAG, "Found cached user "+cached.getId());
            user.setId(cached.getId());
            user.setThirdPartyId(cached.getThirdPartyId());
        }

        user.setKind(kind.ordinal());
        getUserDao().insertOrReplace(user);
    }

    /**
     * Merges only the profile columns (uuid, names, username, username state, image url) into an
     * existing row, leaving kind and third-party columns untouched. cached.update() works because
     * a loaded entity is attached to the session. With no cached row, the partial object is
     * inserted as it is, so its unset columns stay null.
     */
    public void saveUserPartial(User user) {
        RaveLog.d(TAG, "Saving user (partial) " + user.getUuid());
        User cached = loadUserByUuid(user.getUuid());

        if (cached != null) {
            cached.setUuid(user.getUuid());
            cached.setUsername(user.getUsername());
            cached.setName(user.getName());
            cached.setDisplayName(user.getDisplayName());
            cached.setUsernameState(user.getUsernameState());
            cached.setPImageUrl(user.getPImageUrl());
            cached.update();
        } else {
            getUserDao().insert(user);
        }
    }

    /**
     * Sets the third-party id on the cached user and re-saves it as ACTIVE through saveUser. An
     * unknown uuid is only logged and nothing is written.
     */
    public void saveUserThirdPartyToken(String raveUuid, String thirdPartyUuid) {
        User user = loadUserByUuid(raveUuid);
        if (user == null) {
            RaveLog.w(TAG, "No user found for " + raveUuid);
            return;
        }

        user.setThirdPartyId(thirdPartyUuid);

        saveUser(UserKind.ACTIVE, user);
    }

    /**
     * A null uuid returns null without querying, so loadUserByUuid(null) also yields null.
     */
    private List<User> loadUserListByUuid(String uuid) {
        if (uuid == null) {
            return null;
        }

        QueryBuilder<User> qb = getUserDao().queryBuilder();
        qb.where(UserDao.Properties.Uuid.eq(uuid));
        return qb.build().list();
    }

    /**
     * Loads the first cached user with the given uuid, or null if there is none.
     */
    public User loadUserByUuid(String uuid) {
        List<User> list = loadUserListByUuid(uuid);
        // If several rows share the uuid, the first row returned by the unordered query is used.
        if (list != null && list.size() >= 1) {
            return list.get(0);
        }
        return null;
    }



    //////////
    // Achievements

    private AchievementDao getAchievementDao()  {
        return mMediator.getDaoSession().getAchievementDao();
    }

    /**
     * Merges a server achievement list by key; every key involved must be non-null because equals
     * is called on it. Cached entries are loaded once up front. With removeExtras true, any cached
     * key absent from the new list is deleted first. Each incoming achievement then either updates
     * the matching cached row's text, sorter, unlock flag, image and uuid, or is inserted as new.
     * Both passes are nested loops, so the cost grows with cached count times incoming count.
     */
    public void saveAchievements(List<Achievement> achievements, boolean removeExtras) {
        List<Achievement> cachedAchievements = getAchievementDao().loadAll();
        if (removeExtras) {
            // remove from the cache
            for (Achievement a : cachedAchievements) {
                boolean found = false;
                for (Achievement b : achievements) {
                    if (a.getKey().equals(b.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    RaveLog.d(TAG, "Deleting achievement from cache "+a.getKey() );
                    getAchievementDao().delete(a);
                }

            }
        }

        // Deleted rows remain in cachedAchievements but can never match here, because they were
        // deleted for having a key that is absent from the incoming list.
        for (Achievement a: achievements) {
            Achievement ca = null;
            for (Achievement aa : cachedAchievements) {
                if (a.getKey().equals(aa.getKey())) {
                    ca = aa;
                    break;
                }
            }
            if (ca != null) {
                ca.setName(a.getName());
                ca.setDescription(a.getDescription());
                ca.setSorter(a.getSorter());
                ca.setUnlocked(a.getUnlocked());
                ca.setImageUrl(a.getImageUrl());
                ca.setUuid(a.getUuid());
                getAchievementDao().update(ca);
            } else {
                getAchievementDao().insert(a);
            }
        }
    }

    /**
     * Writes by primary key: an object whose id matches a row replaces that row, and one with a
     * null id is inserted as a new row.
     */
    public void updateAchievement(Achievement achievement) {
        getAchievementDao().insertOrReplace(achievement);
    }

    /**
     * Looks up by uuid rather than key. An unknown uuid changes nothing.
     */
    public void deleteAchievement(String achievementUuid) {
        Achievement a = loadAchievementByUuid(achievementUuid);
        if (a != null) {
            getAchievementDao().delete(a);
        }
    }

    public List<Achievement> loadAchievements() {
        QueryBuilder<Achievement> qb = getAchievementDao().queryBuilder();
        return qb.build().list();
    }

    /**
     * Filters on the stored unlocked flag, so true returns only unlocked achievements and false
     * only locked ones.
     */
    public List<Achievement> loadAchievements(boolean isUnlocked) {
        QueryBuilder<Achievement> qb = getAchievementDao().queryBuilder();
        qb.where(AchievementDao.Properties.Unlocked.eq(isUnlocked));
        return qb.build().list();
    }

    /**
     * qb.list() builds and runs the query in one step. The first match is returned, or null when
     * the key is not cached.
     */
    public Achievement loadAchievementByKey(String key) {
        QueryBuilder<Achievement> qb = getAchievementDao().queryBuilder();
        qb.where(AchievementDao.Properties.Key.eq(key));
        List<Achievement> list = qb.list();
        if (list != null && list.size() >= 1) {
            return list.get(0);
        }
        return null;
    }

    public Achievement loadAchievementByUuid(String uuid) {
        QueryBuilder<Achievement> qb = getAchievementDao().queryBuilder();
        qb.where(AchievementDao.Properties.Uuid.eq(uuid));
        List<Achievement> list = qb.list();
        if (list != null && list.size() >= 1) {
            return list.get(0);
        }
        return null;
    }



    //////////
    // Leaderboards

    private LeaderboardDao getLeaderboardDao()  {
        return mMediator.getDaoSession().getLeaderboardDao();
    }

    /**
     * Treats the list as complete on every call. A cached leaderboard whose key is missing is
     * deleted together with its saved views and their scores. Rows that match only get name,
     * description, sorter and sort direction updated, so cached high scores, positions and version
     * fields survive a list refresh. New keys are inserted as given.
     */
    public void saveLeaderboards(List<Leaderboard> leaderboards) {
        List<Leaderboard> cachedLeaderboards = getLeaderboardDao().loadAll();

        // remove from the cache
        for (Leaderboard a : cachedLeaderboards) {
            boolean found = false;
            for (Leaderboard b : leaderboards) {
                if (a.getKey().equals(b.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                RaveLog.d(TAG, "Deleting Leaderboard from cache "+a.getKey() );
                // Views and their scores are removed before the leaderboard row, so no saved score
                // page is left under a key that no longer exists.
                deleteLeaderboardViews(a.getKey());
                getLeaderboardDao().delete(a);
            }

        }

        for (Leaderboard a: leaderboards) {
            Leaderboard ca = null;
            for (Leaderboard aa : cachedLeaderboards) {
                if (a.getKey().equals(aa.getKey())) {
                    ca = aa;
                    break;
                }
            }
            if (ca != null) {
                ca.setName(a.getName());
                ca.setDescription(a.getDescription());
                ca.setSorter(a.getSorter());
                ca.setIsAsc(a.getIsAsc());
                getLeaderboardDao().update(ca);
            } else {
                getLeaderboardDao().insert(a);
            }

        }
    }

    /**
     * Upserts one leaderboard by key, using the first row if several versions share it. Metadata
     * and both version numbers are overwritten. The high score goes through a best-score merge
     * instead, and position and entry fields are replaced only when the incoming value is
     * non-null, so a partial response does not erase them. A key with no cached row is inserted as
     * given, including any high score, without comparison.
     */
    public void saveLeaderboard(Leaderboard leaderboard) {
        boolean exists = false;
        QueryBuilder qb = getLeaderboardDao().queryBuilder();
        qb.where(LeaderboardDao.Properties.Key.eq(leaderboard.getKey()));
        List<Leaderboard> leaderboardList = qb.build().list();
        if (leaderboardList.size() > 0) {
            exists = true;
        }

        if (exists) {

            Leaderboard cachedLeaderboard = leaderboardList.get(0);

            cachedLeaderboard.setName(leaderboard.getName());
            cachedLeaderboard.setDescription(leaderboard.getDescription());
            cachedLeaderboard.setSorter(leaderboard.getSorter());
            cachedLeaderboard.setIsAsc(leaderboard.getIsAsc());
            cachedLeaderboard.setLatestVersion(leaderboard.getLatestVersion());
            cachedLeaderboard.setVersion(leaderboard.getVersion());

            // Read after setIsAsc above, so the comparison follows the incoming sort direction.
            boolean isAsc = cachedLeaderboard.getIsAsc();
            if (leaderboard.getHighScore() != null) {

                // Example with isAsc false, where higher wins: incoming 120 against cached 100
                // replaces it; incoming 90 keeps 100 and submits 100 with its cached timestamp to
                // the server. Equal scores count as better, so on a tie the incoming timestamp
                // replaces the cached one.
                if (cachedLeaderboard.getHighScore() != null) {
                    // a cached high score exists
                    if (scoreIsBetter(isAsc, leaderboard.getHighScore(), cachedLeaderboard.getHighScore())) {
                        // the incoming score is at least as good as the cached one, so cache it
                        cachedLeaderboard.setHighScore(leaderboard.getHighScore());
                        cachedLeaderboard.setHighScoreTimestamp(leaderboard.getHighScoreTimestamp());
                    } else {
                        // the cached score is better, so push it to the server
                        ((RaveCoreLeaderboards) MidaLor.leaderboardsManager).submitScoreDirect(cachedLeaderboard.getKey(), cachedLeaderboard.getHighScore(), cachedLeaderboard.getHighScoreTimestamp(), new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException error) {
                                // The listener only logs. The cached row is updated below with the
                                // kept score, and nothing here depends on the submission result.
                                if (error != null) {
                                    RaveLog.w(TAG, "Error posting the score to the server - " + error.getMessage());
                                } else {
                                    RaveLog.d(TAG, "Successfully posted score");
                                }
                            }
                        });
                    }
                } else {
                    // no cached high score yet
                    cachedLeaderboard.setHighScore(leaderboard.getHighScore());
                    cachedLeaderboard.setHighScoreTimestamp(leaderboard.getHighScoreTimestamp());
                }
            }

            if (leaderboard.getGlobalPosition() != null) {
                cachedLeaderboard.setGlobalPosition(leaderboard.getGlobalPosition());
            }

            if (leaderboard.getContactsPosition() != null) {
                cachedLeaderboard.setContactsPosition(leaderboard.getContactsPosition());
            }

            if (leaderboard.getEntries() != null) {
                cachedLeaderboard.setEntries(leaderboard.getEntries());
            }

            // update() writes through the cached row's id, so the first row for the key is changed
            // in place.
            getLeaderboardDao().update(cachedLeaderboard);
        } else {
            getLeaderboardDao().insert(leaderboard);
        }
    }

    /**
     * Returns the high score of the first row with this key. It does not select the latest
     * version. The result is null when the key is unknown or no score is cached.
     */
    public Integer getHighScore(String leanderboardKey) {
        QueryBuilder<Leaderboard> qb = getLeaderboardDao().queryBuilder();
        qb.where(LeaderboardDao.Properties.Key.eq(leanderboardKey));
        List<Leaderboard> list = qb.build().list();
        if (list.size() > 0) {
            return list.get(0).getHighScore();
        }
        return null;
    }

    /**
     * Records a locally achieved score only if it is at least as good as the cached one. Any row
     * with the key is read first to get latestVersion, then the row for exactly that version is
     * loaded, so the score lands on the latest version's row. Example with isAsc true (lower
     * wins): cached 50 and new 45 stores 45 with its date, while new 60 is ignored.
     */
    public void saveScoreToLocalLB(String leaderboardKey, Integer score, Date scoreDate) {

        //get the lb looking for
        QueryBuilder<Leaderboard> qb = getLeaderboardDao().queryBuilder();
        qb.where(LeaderboardDao.Properties.Key.eq(leaderboardKey));
        List<Leaderboard> list = qb.build().list();
        if (list.size() > 0) {

            Leaderboard leaderboard = list.get(0);

            // get the latest
            leaderboard = loadLeaderboardByKeyAndVersion(leaderboardKey, leaderboard.getLatestVersion());
            // Null when no row carries the recorded latest version; in that case nothing is saved.
            if (leaderboard != null) {
                // A missing high score accepts any new score, and a tie also replaces it because
                // scoreIsBetter returns true for equal scores.
                if (leaderboard.getHighScore() == null || scoreIsBetter(leaderboard.getIsAsc(), score, leaderboard.getHighScore())) {
                    leaderboard.setHighScore(score);
                    leaderboard.setHighScoreTimestamp(scoreDate);
                    getLeaderboardDao().update(leaderboard);
                }
            }
        }
    }



    public List<Leaderboard> loadLeaderboards() {
        return getLeaderboardDao().loadAll();

    }

    // Get a specific version
    // If NOT_SPECIFIED is set for version, it will get the latest
    public Leaderboard loadLeaderboardByKeyAndVersion(String key, int version) {

        // The latest version is read from the first row for the key. An unknown key returns null
        // before the version query runs.
        if (version == NOT_SPECIFIED) {

            //Get latest version first
            Leaderboard lb = loadLeaderboardByKey(key);

            if (lb != null) {
                version = lb.getLatestVersion();
            } else {
                return null;
            }
        }

        QueryBuilder<Leaderboard> qb = getLeaderboardDao().queryBuilder();
        qb.where(LeaderboardDao.Properties.Key.eq(key));
        qb.where(LeaderboardDao.Properties.Version.eq(version));
        // unique() returns null when no row matches, and greenDAO throws if more than one row has
        // the same key and version.
        return qb.unique();
    }


    public Leaderboard loadLeaderboardByKey(String key) {
        QueryBuilder<Leaderboard> qb = getLeaderboardDao().queryBuilder();
        qb.where(LeaderboardDao.Properties.Key.eq(key));
        List<Leaderboard> list = qb.build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    //////////
    // Leaderboards View

    private LeaderboardViewDao getLeaderboardViewDao()  {
        return mMediator.getDaoSession().getLeaderboardViewDao();
    }

    /**
     * Unpacks the request so the lookup compares against the same columns saveLeaderboardView
     * writes.
     */
    public LeaderboardView loadLeaderboardView(final RaveLeaderboardsRequest req) {
        return loadLeaderboardView(req.getKey(), req.getPage(), req.getPageSize(), req.getUuid(), req.getScore(), req.getAdjacent(), req.isContacts() );
    }

    /**
     * Finds a cached score page by the exact query that produced it, and every column must match.
     * A null key or user uuid is matched with IS NULL, because SQL equality never matches NULL.
     * Numbers are compared exactly: saveLeaderboardView stores -1 for absent query values, so a
     * lookup for such a page must also pass -1. Returns the first match, logging when there are
     * duplicates, or null.
     */
    public LeaderboardView loadLeaderboardView(String leaderboardKey, int page, int pageSize, String userUUID, int score, int adjacent, boolean isFriends) {
        RaveLog.d(TAG, "Attempting to load leaderboard view for key="+leaderboardKey+" page="+page+" pageSize="+pageSize+" useruuid="+userUUID+" score="+score+" adjacent="+adjacent+" isFriends="+isFriends);

        QueryBuilder<LeaderboardView> qb = getLeaderboardViewDao().queryBuilder();
        if (leaderboardKey == null) {
            qb.where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
        } else {
            qb.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(leaderboardKey));
        }
        qb.where(LeaderboardViewDao.Properties.QPage.eq(page));
        qb.where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
        if (userUUID == null) {
            qb.where(LeaderboardViewDao.Properties.QUserUuid.isNull());
        } else {
            qb.where(LeaderboardViewDao.Properties.QUserUuid.eq(userUUID));
        }
        qb.where(LeaderboardViewDao.Properties.QScore.eq(score));
        qb.where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent));
        qb.where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends));

        List<LeaderboardView> list = qb.build().list();

        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                RaveLog.w(TAG, "Multiple leaderboard views found matching criteria!");
            }
            LeaderboardView view = list.get(0);
            // getScoreList goes through the entity's to-many relation and may load the related
            // scores just for this count.
            RaveLog.d(TAG, "Found view with "+view.getScoreList().size()+" scores");
            RaveLog.d(TAG, "LB View ID is "+view.getId());
            return view;
        }
        RaveLog.d(TAG, "No leaderboard view found for key="+leaderboardKey+" page="+page+" pageSize="+pageSize+" useruuid="+userUUID+" score="+score+" adjacent="+adjacent+" isFriends="+isFriends);

        return null;
    }

    /**
     * Stores one fetched page of leaderboard scores under the query that produced it. Only
     * GetLeaderboardScores requests are handled, and any other object is ignored. Query values are
     * parsed with Integer.parseInt, so they must be decimal integers or a NumberFormatException is
     * thrown. The matching view row is found or created, and extra duplicates are deleted. The
     * view's old scores are replaced by the response's scores, and score owners unknown to the
     * cache are added as minimal user rows.
     */
    public void saveLeaderboardView(GetLeaderboardScoresResponseEntity response, Object reqObj) {

        GetLeaderboardScoresResponseEntity.ContainerForLeaderboardScores data = response.getData();

        if (reqObj instanceof GetLeaderboardScores) {

            GetLeaderboardScores req = (GetLeaderboardScores) reqObj;

            Map<String, String> query = req.getQueryMap();

            String leaderboardKey = req.getLeaderboardKey();
            String userUuid = query.get("user_uuid");
            String pageStr = query.get("page");
            String pageSizeStr = query.get("page_size");
            String adjacentStr = query.get("adjacent");
            String scoreStr = query.get("score");

            // Absent parameters become -1. Example: a query map with page=2 and page_size=25 but
            // no adjacent or score gives QPage 2, QPageSize 25, QAdjacent -1, QScore -1.
            int page = -1;
            if (pageStr != null) {
                page = Integer.parseInt(pageStr);
            }

            int pageSize = -1;
            if (pageSizeStr != null) {
                pageSize = Integer.parseInt(pageSizeStr);
            }

            int adjacent = -1;
            if (adjacentStr != null) {
                adjacent = Integer.parseInt(adjacentStr);
            }

            int score = -1;
            if (scoreStr != null) {
                score = Integer.parseInt(scoreStr);
            }

            boolean isFriends = req.getWithFriends();

            final DaoSession ds = mMediator.getDaoSession();
            LeaderboardViewDao lbvdao = ds.getLeaderboardViewDao();
            QueryBuilder<LeaderboardView> qb = lbvdao.queryBuilder();

            // Same filter as loadLeaderboardView, so a later load with identical values finds this
            // row.
            if (leaderboardKey == null) {
                qb.where(LeaderboardViewDao.Properties.LeaderboardKey.isNull());
            } else {
                qb.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(leaderboardKey));
            }
            qb.where(LeaderboardViewDao.Properties.QPage.eq(page));
            qb.where(LeaderboardViewDao.Properties.QPageSize.eq(pageSize));
            if (userUuid == null) {
                qb.where(LeaderboardViewDao.Properties.QUserUuid.isNull());
            } else {
                qb.where(LeaderboardViewDao.Properties.QUserUuid.eq(userUuid));
            }
            qb.where(LeaderboardViewDao.Properties.QScore.eq(score));
            qb.where(LeaderboardViewDao.Properties.QAdjacent.eq(adjacent));
            qb.where(LeaderboardViewDao.Properties.QIsFriends.eq(isFriends));

            List<LeaderboardView> list = qb.build().list();

            LeaderboardView saveView;

            int size = list.size();
            if (size == 1) {
                saveView = list.get(0);
            } else if (list.size() > 1) {

                // The first view is reused and only the rows after it are deleted, which leaves
                // exactly one view for this query.
                saveView = list.get(0);
                RaveLog.d(TAG, "Deleting "+(list.size()-1)+" extra leaderboard views");

                for (int i = 1; i < list.size(); i++) {
                    getLeaderboardViewDao().delete(list.get(i));
                }
            } else {
                // Doesn't exist so save req data to cache
                saveView = new LeaderboardView();
                saveView.setLeaderboardKey(leaderboardKey);
                saveView.setQPage(page);
                saveView.setQPageSize(pageSize);
                saveView.setQUserUuid(userUuid);
                saveView.setQScore(score);
                saveView.setQAdjacent(adjacent);
                saveView.setQIsFriends(isFriends);
                // insert writes the generated row id back into saveView, and the score rows below
                // use that id as their view reference.
                lbvdao.insert(saveView);
            }


            RaveLog.d(TAG, "Saving leaderboard view for key="+leaderboardKey+" page="+page+" pageSize="+pageSize+" useruuid="+userUuid+" score="+score+" adjacent="+adjacent+" isFriends="+isFriends);
            RaveLog.d(TAG, "LB View ID is "+saveView.getId());


            // delete and replace the scores in this leaderboard
            ScoreDao scoredao = ds.getScoreDao();

            //Delete All Old Scores
            scoredao.deleteInTx(saveView.getScoreList());
            // Clears the in-memory relation so that a later getScoreList reads from the database
            // instead of returning the scores just deleted.
            saveView.resetScoreList();

            List<Score> scoreList = data.getScores();

            for (Score scoreEntry: scoreList) {
                // Each score is pointed at this view before the batch insert below.
                scoreEntry.setLeaderboardViewId(saveView.getId());
                // Score owners not yet cached get a bare user row with only uuid, display name and
                // image url. Existing users are left unchanged.
                User user = loadUserByUuid(scoreEntry.getUserUuid());
                if (user == null) {
                    user = new User();
                    user.setUuid(scoreEntry.getUserUuid());
                    user.setDisplayName(scoreEntry.getUserDisplayName());
                    user.setPImageUrl(scoreEntry.getUserProfileImageUrl());
                    getUserDao().insert(user);
                }
            }

            RaveLog.d(TAG, "Saving "+scoreList.size()+" scores");
            // All scores go in within one transaction, after every owner has a user row.
            scoredao.insertInTx(scoreList);
        }
    }

    /**
     * Removes every cached view for a leaderboard key, together with each view's scores. Scores
     * are deleted first so that none is left referring to a deleted view id. An unknown key finds
     * no views and deletes nothing.
     */
    private void deleteLeaderboardViews(String key) {
        RaveLog.d(TAG, "Deleting Leaderboard Views for key "+key);

        QueryBuilder<LeaderboardView> qb = getLeaderboardViewDao().queryBuilder();
        qb.where(LeaderboardViewDao.Properties.LeaderboardKey.eq(key));
        List<LeaderboardView> viewList = qb.build().list();

        //Delete all scores for a view
        for (LeaderboardView view_k: viewList) {
            getScoreDao().deleteInTx(view_k.getScoreList());
        }

        //Delete all views for a LB
        getLeaderboardViewDao().deleteInTx(viewList);
    }


    //////////
    // Scores

    private ScoreDao getScoreDao()  {
        return mMediator.getDaoSession().getScoreDao();
    }

    /**
     * Reads scores straight from the table by view id, independent of any relation list already
     * loaded on a view entity.
     */
    public List<Score> loadScoresByLeaderboardViewId(Long id) {
        QueryBuilder<Score> qb = getScoreDao().queryBuilder();
        qb.where(ScoreDao.Properties.LeaderboardViewId.eq(id));
        return qb.build().list();
    }


    //////////
    // Gifts

    private GiftDao getGiftDao() {
        return mMediator.getDaoSession().getGiftDao();
    }

    /**
     * Replaces the whole gift table with the given list. deleteAll and the batch insert are
     * separate calls, so if the insert fails the table is left empty.
     */
    public void saveGifts(List<Gift> gifts) {
        getGiftDao().deleteAll();
        getGiftDao().insertInTx(gifts);
    }

    /**
     * Upserts by primary key; a gift without an id is added as a new row.
     */
    public void saveGift(Gift gift) {
        getGiftDao().insertOrReplaceInTx(gift);
    }

    /**
     * An unknown uuid changes nothing. Otherwise the first gift with that uuid is removed.
     */
    public void deleteGift(String uuid) {
        Gift cached = loadGiftByUuid(uuid);
        if (cached != null) {
            getGiftDao().delete(cached);
        }

    }

    public List<Gift> loadGifts() {
        return getGiftDao().loadAll();
    }

    public Gift loadGiftByUuid(String uuid) {
        QueryBuilder<Gift> qb = getGiftDao().queryBuilder();
        qb.where(GiftDao.Properties.Uuid.eq(uuid));
        List<Gift> list = qb.build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public long countGifts() {
        return getGiftDao().count();
    }

    //////////
    // Gift Requests

    private GiftRequestDao getGiftRequestDao() {
        return mMediator.getDaoSession().getGiftRequestDao();
    }

    /**
     * Same full replacement as saveGifts: the table is emptied first, then the given requests are
     * inserted in one transaction.
     */
    public void saveGiftRequests(List<GiftRequest> requests) {
        getGiftRequestDao().deleteAll();
        getGiftRequestDao().insertInTx(requests);
    }

    public void deleteGiftRequest(String uuid) {
        GiftRequest cached = loadGiftRequestByUuid(uuid);
        if (cached != null) {
            getGiftRequestDao().delete(cached);
        }
    }

    public List<GiftRequest> loadGiftRequests() {
        return getGiftRequestDao().loadAll();
    }

    public GiftRequest loadGiftRequestByUuid(String uuid) {
        QueryBuilder<GiftRequest> qb = getGiftRequestDao().queryBuilder();
        qb.where(GiftRequestDao.Properties.Uuid.eq(uuid));
        List<GiftRequest> list = qb.build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }



    private ContactSourceDao getContactSourceDao() {
        return mMediator.getDaoSession().getContactSourceDao();
    }

    /**
     * Pages through users stored with the FRIEND kind and wraps each one as a Contact with its
     * source names and third-party source. Sources are fetched with one query per user, keyed by
     * the user's uuid rather than row id. Example: limit 20 with offset 40 returns rows 41 to 60
     * of the query.
     */
    public List<Contact> loadContacts(int limit, int offset) {

        QueryBuilder<User> builder = getUserDao().queryBuilder();
        builder.where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal()));
        builder.offset(offset);
        builder.limit(limit);
        List<User> users = builder.list();
        List<Contact> contacts = new ArrayList<Contact>(users.size());

        for (User u : users) {
            Contact c = new Contact();
            c.user = u;

            QueryBuilder<ContactSource> sourceBuilder = getContactSourceDao().queryBuilder();
            sourceBuilder.where(ContactSourceDao.Properties.UserId.eq(u.getUuid()));
            List<ContactSource> sourceList = sourceBuilder.build().list();
            List<String> sources = getSourceStrings(sourceList);
            c.source = sources;

            c.third_party_source = u.getThirdPartySource();

            contacts.add(c);
        }

        return contacts;
    }

    /**
     * Same mapping as the paged version, over all FRIEND users.
     */
    public List<Contact> loadContacts() {

        QueryBuilder<User> builder = getUserDao().queryBuilder();
        builder.where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal()));
        List<User> users = builder.list();
        List<Contact> contacts = new ArrayList<Contact>(users.size());

        for (User u : users) {
            Contact c = new Contact();
            c.user = u;

            QueryBuilder<ContactSource> sourceBuilder = getContactSourceDao().queryBuilder();
            sourceBuilder.where(ContactSourceDao.Properties.UserId.eq(u.getUuid()));
            List<ContactSource> sourceList = sourceBuilder.build().list();
            List<String> sources = getSourceStrings(sourceList);
            c.source = sources;

            c.third_party_source = u.getThirdPartySource();

            contacts.add(c);
        }

        return contacts;
    }

    /**
     * Insert or replace all with the contact source,
     * then remove cached friends that are not in the given list.
     */
    public void saveContacts(final List<Contact> contacts) {
        // i counts only the ids actually collected, so trailing slots of ids can stay unused; only
        // the first i entries feed the NOT IN list below.
        int i = 0;
        long[] ids = new long[contacts.size()];

        for (Contact c : contacts) {
            // Reusing the local id of an existing row makes insertOrReplaceInTx overwrite that
            // row. A null id inserts a new row, and greenDAO writes the generated key back into
            // c.user.
            Long id = getUserIdByUuid(c.user.getUuid());
            c.user.setId(id);

            c.user.setKind(UserKind.FRIEND.ordinal());
            c.user.setThirdPartySource(c.third_party_source);
            getUserDao().insertOrReplaceInTx(c.user);

            id = c.user.getId();
            if (id != null) {
                ids[i++] = id;
            } else {
                RaveLog.e(TAG, "Expected user "+c.user.getUuid()+" to have ID after insert into db");
            }


            // Sources are rebuilt from scratch: every stored source row for the uuid is deleted,
            // then one row per given name is inserted. A null source list leaves the user with no
            // sources.
            QueryBuilder<ContactSource> qb = getContactSourceDao().queryBuilder();
            qb.where(ContactSourceDao.Properties.UserId.eq(c.user.getUuid()));
            List<ContactSource> list = qb.build().list();
            getContactSourceDao().deleteInTx(list);


            List<String> sources = c.source;
            if (sources != null) {
                for (String s : sources) {
                    ContactSource cs = new ContactSource();
                    cs.setSource(s);
                    cs.setUserId(c.user.getUuid());
                    getContactSourceDao().insert(cs);
                }
            }
        }

        // Remove contacts that shouldn't be here
        String inStr = getIdSQLList(ids, i);
        // Raw SQL delete of every FRIEND-kind user whose id was not saved in this call. Example:
        // if the saved contacts got ids 3 and 7, FRIEND rows with any other id are deleted. The
        // table name literal must match the greenDAO user table.
        getUserDao().getDatabase().delete("USER",
                UserDao.Properties.Kind.columnName+"="+UserKind.FRIEND.ordinal()+
                        " AND "+
                        UserDao.Properties.Id.columnName+" NOT IN ("+inStr+")",
                null);
    }

    /**
     * Joins the first len ids with commas and no spaces for the SQL IN list. The values are longs,
     * so no quoting is involved.
     */
    private String getIdSQLList(long[] set, int len) {
        StringBuffer buf = new StringBuffer();
        for (int j = 0; j < len; j++) {
            if (j!= 0) {
                buf.append(',');
            }
            buf.append(set[j]);
        }
        return buf.toString();
    }

    /**
     * greenDAO deletes by primary key, so the contact's user must carry its local id.
     */
    public void deleteContact(Contact contact) {
        getUserDao().delete(contact.user);
    }


    /**
     * An unknown uuid changes nothing; otherwise the first user row with that uuid is deleted,
     * whatever its kind.
     */
    public void deleteContact(String userUuid) {
        User user = loadUserByUuid(userUuid);
        if (user != null) {
            getUserDao().delete(user);
        }
    }

    /**
     * Returns FRIEND users that have a "facebook" source row, each tagged with that single source
     * name. Users whose sources do not include facebook are skipped.
     */
    public List<FacebookContact> loadFacebookContacts() {
        QueryBuilder<User> builder = getUserDao().queryBuilder();
        builder.where(UserDao.Properties.Kind.eq(UserKind.FRIEND.ordinal()));
        List<User> users = builder.list();
        List<FacebookContact> contacts = new ArrayList<FacebookContact>(users.size());

        for (User u : users) {
            FacebookContact c = new FacebookContact();
            c.user = u;

            QueryBuilder<ContactSource> qb = getContactSourceDao().queryBuilder();
            qb.where(ContactSourceDao.Properties.UserId.eq(u.getUuid()));
            List<ContactSource> list = qb.build().list();
            List<String> sources = getSourceStrings(list);
            if (list != null && sources.contains("facebook")) {
                // This is a facebook contact
                c.source = "facebook";
                contacts.add(c);
            }
        }

        return contacts;
    }

    /**
     * Cached facebook friends missing from the list are removed. Existing sources are kept, and
     * each given source is added only if it is not stored yet.
     */
    public void saveFacebookContacts(final List<FacebookContact> contacts) {
        // Taken before any writes, so the deletion pass below compares the previous facebook
        // contacts with the ids saved in this call.
        List<FacebookContact> cached = loadFacebookContacts();
        final HashSet<Long> newCached = new HashSet<Long>();

        for (FacebookContact c : contacts) {
            Long id = getUserIdByUuid(c.user.getUuid());
            c.user.setId(id);

            c.user.setKind(UserKind.FRIEND.ordinal());
            getUserDao().insertOrReplaceInTx(c.user);

            id = c.user.getId();
            if (id != null) {
                newCached.add(id);
            } else {
                RaveLog.e(TAG, "Expected user "+c.user.getUuid()+" to have ID after insert into db");
            }


            String contactSource = c.source;
            if (contactSource != null) {
                QueryBuilder<ContactSource> qb = getContactSourceDao().queryBuilder();
                qb.where(ContactSourceDao.Properties.UserId.eq(c.user.getUuid()),
                        ContactSourceDao.Properties.Source.eq(contactSource));
                List<ContactSource> list = qb.build().list();

                if (list.size() == 0) {
                    //doesnt exist, save this source
                    ContactSource cs = new ContactSource();
                    cs.setSource(contactSource);
                    cs.setUserId(c.user.getUuid());
                    getContactSourceDao().insert(cs);
                }
            }
        }

        // The array is sized for the worst case, where every previous contact is stale, and is
        // trimmed with copyOf. Example: previous ids 1, 2 and 5 with saved ids 2 and 5 deletes
        // user 1. The whole user row is deleted by key, even if that user also has sources other
        // than facebook.
        final Long[] listOfIdsToDelete = new Long[cached.size()];
        int x = 0;
        for (FacebookContact fb : cached) {
            if (!newCached.contains(fb.user.getId())) {
                // remove this unwanted contact
                listOfIdsToDelete[x] = fb.user.getId();
                x++;
            }
        }

        if (x > 0) {
            getUserDao().deleteByKeyInTx(java.util.Arrays.copyOf(listOfIdsToDelete, x));
        }
    }

    /**
     * Maps source rows to their names in query order; an empty input gives an empty list.
     */
    private List<String> getSourceStrings(List<ContactSource> contactSources) {
        ArrayList<String> strings = new ArrayList<String>();
        for (ContactSource cs : contactSources) {
            strings.add(cs.getSource());
        }
        return strings;
    }


    ////////
    // UserApplications

    private UserApplicationDao getUserApplicationDao() {
        return mMediator.getDaoSession().getUserApplicationDao();
    }

    /**
     * Raw query over the user table, which greenDAO's queryRaw aliases as T, joined with
     * USER_APPLICATION. It returns FRIEND users linked to the given application uuid. The uuid is
     * bound as a parameter, and String.valueOf turns a null uuid into the text "null", which
     * matches only links stored with that text.
     */
    public List<Contact> loadFriends(String currentAppUuid) {
        String where = ", USER_APPLICATION WHERE T."+UserDao.Properties.Kind.columnName+" = "+UserKind.FRIEND.ordinal() +
                " AND T._id = USER_APPLICATION." + UserApplicationDao.Properties.UserId.columnName +
                " AND USER_APPLICATION."+
                UserApplicationDao.Properties.ApplicationUuid.columnName+
                " = ?";

        List<User> users = getUserDao().queryRaw(where, String.valueOf(currentAppUuid));

        List<Contact> contacts = new ArrayList<Contact>(users.size());

        for (User u : users) {
            Contact c = new Contact();
            c.user = u;

            QueryBuilder<ContactSource> qb = getContactSourceDao().queryBuilder();
            qb.where(ContactSourceDao.Properties.UserId.eq(u.getUuid()));
            List<ContactSource> list = qb.build().list();
            List<String> sources = getSourceStrings(list);
            c.source = sources;

            c.third_party_source = u.getThirdPartySource();

            contacts.add(c);
        }

        return contacts;
    }

    /**
     * Saves friends for one application. Each contact is upserted as a FRIEND user, its sources
     * are rebuilt, and a USER_APPLICATION link to currentAppUuid is added if missing. Friends that
     * were linked to this app but are absent now lose only their link for this app and keep their
     * user rows, unlike saveContacts, which deletes stale friends.
     */
    public void saveFriends(List<Contact> contacts, String currentAppUuid) {
        // Read before any writes, so stale links can be found after the loop.
        List<Contact> oldCache = loadFriends(currentAppUuid);
        final HashSet<Long> newCached = new HashSet<Long>();

        for (Contact c : contacts) {
            c.user.setKind(UserKind.FRIEND.ordinal());
            // Only an existing uuid sets the id. Otherwise the object's own id is kept, and
            // insertOrReplace either uses it or generates a new one.
            Long id = getUserIdByUuid(c.user.getUuid());
            if (id != null) {
                c.user.setId(id);
            }

            c.user.setThirdPartySource(c.third_party_source);

            getUserDao().insertOrReplaceInTx(c.user);

            // The id after the write is the value that USER_APPLICATION rows reference.
            id = c.user.getId();

            newCached.add(id);


            // handle contact source

            QueryBuilder<ContactSource> qb = getContactSourceDao().queryBuilder();
            qb.where(ContactSourceDao.Properties.UserId.eq(c.user.getUuid()));
            List<ContactSource> list = qb.build().list();
            getContactSourceDao().deleteInTx(list);


            List<String> sources = c.source;
            if (sources != null) {
                for (String s : sources) {
                    ContactSource cs = new ContactSource();
                    cs.setSource(s);
                    cs.setUserId(c.user.getUuid());
                    getContactSourceDao().insert(cs);
                }
            }

            // Handle User-Application
            QueryBuilder<UserApplication> uaqb = getUserApplicationDao().queryBuilder();
            uaqb.where(UserApplicationDao.Properties.UserId.eq(id),
                    UserApplicationDao.Properties.ApplicationUuid.eq(currentAppUuid));
            List<UserApplication> userApplications = uaqb.build().list();


            // A link is added only when none exists for this user and app, so repeated saves do
            // not duplicate it. The new link is also appended to the entity's in-memory relation
            // list, so that list matches the table without a reload.
            if (userApplications.size() == 0) {
                List<UserApplication> cUserApplications =  c.user.getUserApplications();
                UserApplication ua = new UserApplication();
                ua.setUserId(c.user.getId());
                ua.setApplicationUuid(currentAppUuid);
                getUserApplicationDao().insert(ua);

                cUserApplications.add(ua);
            }
        }

        // Unlink stale friends from this application

        final Long[] listOfIdsToDelete = new Long[oldCache.size()];
        // Example: old links for users 4 and 9 and a new save containing only user 9 removes user
        // 4's link for this app, while user 4's row and links to other apps stay.
        int x = 0;
        for (Contact friend : oldCache) {
            if (!newCached.contains(friend.user.getId())) {
                listOfIdsToDelete[x] = friend.user.getId();
                x++;
            }
        }

        // Each stale user's links are looked up by user id and app uuid and deleted in one
        // transaction per user.
        for (int i = 0; i < x; i++) {
            Long id = listOfIdsToDelete[i];

            QueryBuilder<UserApplication> qb = getUserApplicationDao().queryBuilder();
            qb.where(UserApplicationDao.Properties.UserId.eq(id),
                    UserApplicationDao.Properties.ApplicationUuid.eq(currentAppUuid));
            List<UserApplication> list = qb.build().list();

            getUserApplicationDao().deleteInTx(list);
        }
    }

    /**
     * Returns the local id of the cached user with the given uuid, or null if there is none.
     */
    private Long getUserIdByUuid(String uuid) {
        QueryBuilder<User> builder = getUserDao().queryBuilder();
        builder.where(UserDao.Properties.Uuid.eq(uuid));
        List<User> users = builder.build().list();
        if (users.size() > 0) {
            return users.get(0).getId();
        }
        return null;
    }




    /////
    // Application Cache

    private ApplicationDao getApplicationDao() {
        return mMediator.getDaoSession().getApplicationDao();
    }

    /**
     * Offset and limit page through the application table in query order; for example, offset 0
     * with limit 10 returns the first ten rows.
     */
    public List<Application> loadApps(int offset, int limit) {
        QueryBuilder<Application> builder = getApplicationDao().queryBuilder();
        builder.offset(offset);
        builder.limit(limit);
        return builder.list();
    }

    /**
     * Each application points to a resources row through resId, so getResources() must be
     * non-null. For a uuid that is already cached, the existing application id and resources id
     * are copied onto the incoming objects, so both insertOrReplace calls overwrite rows instead
     * of adding them. Resources are written first because the application row stores the resulting
     * resources id. unique() throws if two cached applications share the uuid.
     */
    public void saveApps(List<Application> apps) {
        AbstractDao rdao = mMediator.getDaoSession().getResourcesDao();
        ApplicationDao adao = mMediator.getDaoSession().getApplicationDao();

        for (Application a : apps) {
            // A refresh replaces the cached row of the same application instead of adding one.
            Application cached = adao.queryBuilder().where(ApplicationDao.Properties.Uuid.eq(a.getUuid())).unique();
            if (cached != null) {
                a.setId(cached.getId());
                a.getResources().setId(cached.getResId());
            }
            // insertOrReplace returns the written row id, which becomes resId before the
            // application row is saved.
            long id = rdao.insertOrReplace(a.getResources());
            a.setResId(id);
            adao.insertOrReplace(a);
        }
    }



    /////


    public void clear() {
        // Each table is emptied by its own deleteAll with no shared transaction, so a failure
        // partway leaves the earlier tables already empty.
        RaveLog.d(TAG, "Clearing user cache");
        getUserDao().deleteAll();
        getContactSourceDao().deleteAll();
        getAchievementDao().deleteAll();
        getLeaderboardDao().deleteAll();
        getLeaderboardViewDao().deleteAll();
        getGroupInviteDao().deleteAll();
        getGroupMemberBlockDao().deleteAll();
        getGroupApplicationDao().deleteAll();
        getGroupMemberDao().deleteAll();
        getGroupDao().deleteAll();
        getApplicationDao().deleteAll();
        getGiftDao().deleteAll();
        getGiftRequestDao().deleteAll();
        RaveLog.v(TAG, "Me Cache cleared");
    }

    /**
     * Keeps only the user row whose uuid equals active_uuid and empties the other tables listed
     * below; group tables are left as they are. Users are removed one at a time through the
     * entity's own delete(), which relies on each loaded entity being attached to the session.
     */
    public void clearExcept(String active_uuid) {
        RaveLog.d(TAG, "Clearing user cache except "+active_uuid);
        List<User> users = getUserDao().loadAll();
        for (User u : users) {
            // A null uuid fails this check, so users without a uuid are deleted too, and a null
            // active_uuid deletes every user.
            if (u.getUuid() != null && u.getUuid().equals(active_uuid)) {
                // ignore this one
            } else {
                u.delete();
            }
        }

        getContactSourceDao().deleteAll();
        getAchievementDao().deleteAll();
        getLeaderboardDao().deleteAll();
        getLeaderboardViewDao().deleteAll();
        getApplicationDao().deleteAll();
        getGiftDao().deleteAll();
        getGiftRequestDao().deleteAll();
        RaveLog.v(TAG, "Me Cache cleared");

    }

    /**
     * Builds a contact from any cached user with the uuid, whatever its kind, with its stored
     * sources and third-party source. Returns null when the uuid is not cached.
     */
    public RaveContact getContactByRaveId(String uuid) {
        User user = loadUserByUuid(uuid);
        if (user == null) {
            return null;
        }
        Contact contact = new Contact();
        contact.user = user;

        QueryBuilder<ContactSource> qb = getContactSourceDao().queryBuilder();
        qb.where(ContactSourceDao.Properties.UserId.eq(user.getUuid()));
        List<ContactSource> sourceList = qb.build().list();
        List<String> sources = getSourceStrings(sourceList);
        contact.source = sources;

        contact.third_party_source = user.getThirdPartySource();

        return new RaveContactImpl(contact);
    }

    /****************
     *  Group Caching
     ****************/

    public List<Group> loadGroups() {
        return getGroupDao().loadAll();
    }

    /**
     * Wraps the text in % so it matches anywhere in the display name or the key. SQLite LIKE
     * ignores ASCII case, and any % or _ in the query keeps its wildcard meaning. Example: "ab"
     * becomes "%ab%".
     */
    public List<Group> loadGroupsByQuery(String query) {
        query = "%" + query + "%";
        QueryBuilder<Group> qb = getGroupDao().queryBuilder();
        qb.whereOr(GroupDao.Properties.DisplayName.like(query),GroupDao.Properties.Key.like(query));
        return qb.list();
    }

    public List<Group> loadMyGroups() {
        QueryBuilder<Group> qb = getGroupDao().queryBuilder();
        qb.where(GroupDao.Properties.IsUserMember.eq(true));
        return qb.list();
    }

    /**
     * Same search limited to rows flagged as the user's groups; the whereOr group and this where
     * condition are combined with AND.
     */
    public List<Group> loadMyGroupsByQuery(String query) {
        query = "%" + query + "%";
        QueryBuilder<Group> qb = getGroupDao().queryBuilder();
        qb.whereOr(GroupDao.Properties.DisplayName.like(query),GroupDao.Properties.Key.like(query));
        qb.where(GroupDao.Properties.IsUserMember.eq(true));
        return qb.list();
    }

    /**
     * Marks the given groups as the user's. Unless isPartial is set, cached member groups absent
     * from the list keep their rows but lose the member flag. Incoming groups are then matched by
     * key against every cached group, member or not. Matches are updated and flagged, and new keys
     * are inserted already flagged.
     */
    public void saveMyGroups(List<Group> valueList, boolean isPartial) {
        List<Group> cached = loadMyGroups();

        if (!isPartial) {
            // Clear membership of cached groups missing from the new list
            for (Group g : cached) {
                boolean found = false;
                for (Group newValue : valueList) {
                    if (g.getKey().equals(newValue.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    g.setIsUserMember(false);
                    getGroupDao().update(g);
                }
            }
        }

        // Reloaded after the flag updates, so the lookup covers every cached group and not only
        // the member ones.
        cached = loadGroups();
        for (Group g : valueList) {
            Group toSave = null;

            // see if one is already cached
            for (Group cg : cached) {
                if (g.getKey().equals(cg.getKey())) {
                    // found it
                    toSave = cg;
                    break;
                }
            }

            if (toSave != null) {
                toSave.setIsUserMember(true);
                updateGroupFromNew(toSave, g);
                getGroupDao().update(toSave);
            } else {
                g.setIsUserMember(true);
                getGroupDao().insert(g);
            }
        }

    }

    /**
     * Unless isPartial is set, cached groups absent from the list are deleted. The rest are then
     * upserted by key without touching the member flag. Deleted groups stay in prevVals but cannot
     * match, because their keys are not in valueList.
     */
    public void saveGroups(List<Group> valueList, boolean isPartial) {
        List<Group> prevVals = loadGroups();

        if (!isPartial) {
            //Delete any cached groups missing from the new list
            for (Group g : prevVals) {
                boolean found = false;
                for (Group newValue : valueList) {
                    if (g.getKey().equals(newValue.getKey())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    getGroupDao().delete(g);
                }
            }
        }

        for (Group g : valueList) {
            Group toSave = null;

            // see if one is already cached
            for (Group pv : prevVals) {
                if (g.getKey().equals(pv.getKey())) {
                    // found it
                    toSave = pv;
                    break;
                }
            }

            if (toSave != null) {
                updateGroupFromNew(toSave, g);
                getGroupDao().update(toSave);
            } else {
                getGroupDao().insert(g);
            }
        }
    }

    /**
     * unique() throws if two rows share the key; otherwise the match is updated or the value is
     * inserted.
     */
    public void saveGroup(Group value) {
        QueryBuilder<Group> qb = getGroupDao().queryBuilder();
        qb.where(GroupDao.Properties.Key.eq(value.getKey()));
        Group toSave = qb.unique();
        if (toSave != null) {
            updateGroupFromNew(toSave, value);
            getGroupDao().update(toSave);
        } else {
            getGroupDao().insert(value);
        }
    }

    /**
     * The request object is cast directly, so anything other than DeleteGroup throws
     * ClassCastException. A group key that is not cached changes nothing.
     */
    public void deleteGroup(Object reqObj) {
        DeleteGroup req = (DeleteGroup) reqObj;

        String groupKey = req.getGroupKey();

        QueryBuilder<Group> qb = getGroupDao().queryBuilder();
        qb.where(GroupDao.Properties.Key.eq(groupKey));
        Group g = qb.unique();

        if (g != null) {
            getGroupDao().delete(g);
        }
    }

    /**
     * Copies the server-side fields but leaves the row id and the member flag alone, which is why
     * saveMyGroups sets the flag itself.
     */
    private void updateGroupFromNew(Group g_old, Group g_new) {
        g_old.setDisplayName(g_new.getDisplayName());
        g_old.setIsPrivate(g_new.getIsPrivate());
        g_old.setIsVisible(g_new.getIsVisible());
        g_old.setAccountHandle(g_new.getAccountHandle());
        g_old.setAppId(g_new.getAppId());
        g_old.setKey(g_new.getKey());
        g_old.setIsAdmin(g_new.getIsAdmin());
        g_old.setGroupId(g_new.getGroupId());
        g_old.setScope(g_new.getScope());
        g_old.setIsClosed(g_new.getIsClosed());
    }


    /**
     * Brings the invites cached for one group key in line with a full server list, and only
     * GetGroupJoinInvites requests are handled. Cached invites whose uuid has no match in the new
     * list are deleted. Each incoming invite is then stamped with the group key and either updates
     * its cached row or is inserted.
     */
    public void saveGroupJoinInvites(List<GroupInvite> valueList, Object requestObj) {
        if (requestObj instanceof GetGroupJoinInvites) {
            GetGroupJoinInvites request = (GetGroupJoinInvites) requestObj;

            String groupKey = request.getGroupKey();

            QueryBuilder<GroupInvite> qb = getGroupInviteDao().queryBuilder();
            qb.where(GroupInviteDao.Properties.Key.eq(groupKey));
            List<GroupInvite> cached = qb.list();

            // First, delete all old cached ones

            for (GroupInvite gi_old : cached) {
                boolean found = false;
                for (GroupInvite gi_new : valueList) {
                    // Stamped before comparing, so the key test checks against the requested
                    // group.
                    gi_new.setKey(groupKey);
                    if (gi_old.getUuid().equals(gi_new.getUuid()) && gi_old.getKey().equals(gi_new.getKey()) ) {
                        //Found a match
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // it wasn't found on the new list, delete it.
                    getGroupInviteDao().delete(gi_old);
                }


            }

            for (GroupInvite value : valueList) {
                value.setKey(groupKey);

                GroupInvite toSave = null;

                // see if one is already cached
                for (GroupInvite ci : cached) {
                    if (value.getUuid().equals(ci.getUuid()) && value.getKey().equals(ci.getKey()) ) {
                        toSave = ci;
                        break;
                    }
                }

                if (toSave != null) {
                    updateGroupInvitesFromNew(toSave, value);
                    getGroupInviteDao().update(toSave);
                } else {
                    getGroupInviteDao().insert(value);
                }
            }

        }
    }

    /**
     * The row id is not touched, so update() writes the same row that was matched.
     */
    private void updateGroupInvitesFromNew(GroupInvite value_old, GroupInvite value_new) {
        value_old.setKey(value_new.getKey());
        value_old.setDisplayName(value_new.getDisplayName());
        value_old.setName(value_new.getName());
        value_old.setSentAt(value_new.getSentAt());
        value_old.setProfileImageUrl(value_new.getProfileImageUrl());
        value_old.setUsername(value_new.getUsername());
        value_old.setUuid(value_new.getUuid());
    }


    /**
     * Same merge as saveGroupJoinInvites, applied to the applications cached for one group key;
     * only GetGroupApplications requests are handled.
     */
    public void saveGroupApplications(List<GroupApplication> valueList, Object requestObj) {
        if (requestObj instanceof GetGroupApplications) {
            GetGroupApplications request = (GetGroupApplications) requestObj;

            String groupKey = request.getGroupKey();

            QueryBuilder<GroupApplication> qb = getGroupApplicationDao().queryBuilder();
            qb.where(GroupApplicationDao.Properties.Key.eq(groupKey));
            List<GroupApplication> cached = qb.list();

            // First, delete all old cached ones

            for (GroupApplication ga_old : cached) {
                boolean found = false;
                for (GroupApplication ga_new : valueList) {
                    ga_new.setKey(groupKey);
                    if (ga_old.getUuid().equals(ga_new.getUuid()) && ga_old.getKey().equals(ga_new.getKey()) ) {
                        //Found a match
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // it wasn't found on the new list, delete it.
                    getGroupApplicationDao().delete(ga_old);
                }
            }

            for (GroupApplication value : valueList) {
                value.setKey(groupKey);

                GroupApplication toSave = null;

                // see if one is already cached
                for (GroupApplication ca : cached) {
                    if (value.getUuid().equals(ca.getUuid()) && value.getKey().equals(ca.getKey()) ) {
                        toSave = ca;
                        break;
                    }
                }

                if (toSave != null) {
                    updateGroupApplicationsFromNew(toSave, value);
                    getGroupApplicationDao().update(toSave);
                } else {
                    getGroupApplicationDao().insert(value);
                }
            }

        }
    }

    private void updateGroupApplicationsFromNew(GroupApplication value_old, GroupApplication value_new) {

        value_old.setKey(value_new.getKey());
        value_old.setDisplayName(value_new.getDisplayName());
        value_old.setName(value_new.getName());
        value_old.setSentAt(value_new.getSentAt());
        value_old.setProfileImageUrl(value_new.getProfileImageUrl());
        value_old.setUsername(value_new.getUsername());
        value_old.setUuid(value_new.getUuid());
    }

    /**
     * Same merge for blocked members, matched by uuid alone because the cached rows were already
     * filtered to this group key. Incoming values get the group key before they are updated or
     * inserted.
     */
    public void saveGroupMemberBlocks(List<GroupMemberBlock> valueList, Object requestObj) {
        if (requestObj instanceof GetGroupBlockedUsers) {
            GetGroupBlockedUsers request = (GetGroupBlockedUsers) requestObj;

            String groupKey = request.getGroupKey();
            QueryBuilder<GroupMemberBlock> qb = getGroupMemberBlockDao().queryBuilder();
            qb.where(GroupMemberBlockDao.Properties.Key.eq(groupKey));
            List<GroupMemberBlock> cached = qb.list();

            // First, delete all old cached ones

            for (GroupMemberBlock gmb_old : cached) {
                boolean found = false;
                for (GroupMemberBlock gmb_new : valueList) {
                    if (gmb_old.getUuid().equals(gmb_new.getUuid()) ) {
                        //Found a match
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // it wasn't found on the new list, delete it.
                    getGroupMemberBlockDao().delete(gmb_old);
                }
            }

            for (GroupMemberBlock value : valueList) {
                value.setKey(groupKey);

                GroupMemberBlock toSave = null;

                // see if one is already cached
                for (GroupMemberBlock cb : cached) {
                    if (value.getUuid().equals(cb.getUuid()) ) {
                        toSave = cb;
                        break;
                    }
                }

                if (toSave != null) {
                    updateGroupBlockedMemberFromNew(toSave, value);
                    getGroupMemberBlockDao().update(toSave);
                } else {
                    getGroupMemberBlockDao().insert(value);
                }
            }
        }
    }
    private void updateGroupBlockedMemberFromNew(GroupMemberBlock value_old, GroupMemberBlock value_new) {
        value_old.setKey(value_new.getKey());
        value_old.setDisplayName(value_new.getDisplayName());
        value_old.setName(value_new.getName());
        value_old.setProfileImageUrl(value_new.getProfileImageUrl());
        value_old.setUsername(value_new.getUsername());
        value_old.setUuid(value_new.getUuid());
    }

    /**
     * Same uuid-only merge for the members of one group; only GetGroupMembers requests are
     * handled.
     */
    public void saveGroupMembers(List<GroupMember> valueList, Object requestObj) {
        if (requestObj instanceof GetGroupMembers) {
            GetGroupMembers request = (GetGroupMembers) requestObj;

            String groupKey = request.getGroupKey();


            QueryBuilder<GroupMember> qb = getGroupMemberDao().queryBuilder();
            qb.where(GroupMemberDao.Properties.Key.eq(groupKey));
            List<GroupMember> cached = qb.list();

            // First, delete all old cached ones

            for (GroupMember gm_old : cached) {
                boolean found = false;
                for (GroupMember gm_new : valueList) {
                    if (gm_old.getUuid().equals(gm_new.getUuid()) ) {
                        //Found a match
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // it wasn't found on the new list, delete it.
                    getGroupMemberDao().delete(gm_old);
                }
            }

            for (GroupMember value : valueList) {
                value.setKey(groupKey);

                GroupMember toSave = null;

                // see if one is already cached
                for (GroupMember cm : cached) {
                    if (value.getUuid().equals(cm.getUuid()) ) {
                        toSave = cm;
                        break;
                    }
                }

                if (toSave != null) {
                    updateGroupMemberFromNew(toSave, value);
                    getGroupMemberDao().update(toSave);
                } else {
                    getGroupMemberDao().insert(value);
                }
            }

        }
    }

    /**
     * Upserts one member of one group, matched by the request's group key and member uuid rather
     * than by the value's own fields. Other request types are ignored.
     */
    public void saveGroupMember(GroupMember value, Object requestObj) {
        if (requestObj instanceof GetGroupMember) {
            GetGroupMember request = (GetGroupMember) requestObj;

            String groupKey = request.getGroupKey();
            String memberUuid = request.getUuid();

            QueryBuilder<GroupMember> qb = getGroupMemberDao().queryBuilder();
            qb.where(GroupMemberDao.Properties.Key.eq(groupKey));
            qb.where(GroupMemberDao.Properties.Uuid.eq(memberUuid));
            // unique() returns null when the member is not cached and throws if the pair appears
            // twice.
            GroupMember toSave = qb.unique();
            // The member belongs to the requested group.
            value.setKey(groupKey);

            if (toSave != null) {
                updateGroupMemberFromNew(toSave, value);
                getGroupMemberDao().update(toSave);
            } else {
                getGroupMemberDao().insert(value);
            }

        }
    }

    private void updateGroupMemberFromNew(GroupMember gm_old, GroupMember gm_new) {
        gm_old.setUuid(gm_new.getUuid());
        gm_old.setKey(gm_new.getKey());
        gm_old.setName(gm_new.getName());
        gm_old.setProfileImageUrl(gm_new.getProfileImageUrl());
        gm_old.setRole(gm_new.getRole());
        gm_old.setDisplayName(gm_new.getDisplayName());
        gm_old.setUsername(gm_new.getUsername());
    }



    /****************
     *  Group Cache Dao Util
     ****************/
    private GroupDao getGroupDao() {
        return mMediator.getDaoSession().getGroupDao();
    }

    private GroupMemberDao getGroupMemberDao() {
        return mMediator.getDaoSession().getGroupMemberDao();
    }

    private GroupMemberBlockDao getGroupMemberBlockDao() {
        return mMediator.getDaoSession().getGroupMemberBlockDao();
    }

    private GroupApplicationDao getGroupApplicationDao() {
        return mMediator.getDaoSession().getGroupApplicationDao();
    }

    private GroupInviteDao getGroupInviteDao() {
        return mMediator.getDaoSession().getGroupInviteDao();
    }

    /****************
     * Group Cache Load Methods
     ****************/

    public Group loadGroupByKey(String key) {
        // unique() returns the single group with this key or null, and throws if the key is
        // duplicated.
        QueryBuilder<Group> qb = getGroupDao().queryBuilder();
        qb.where(GroupDao.Properties.Key.eq(key));
        return qb.unique();
    }

    public List<GroupMember> loadGroupMembers(String key) {
        QueryBuilder<GroupMember> qb = getGroupMemberDao().queryBuilder();
        qb.where(GroupMemberDao.Properties.Key.eq(key));
        return qb.list();
    }

    public GroupMember loadGroupMember(String key, String uuid) {
        QueryBuilder<GroupMember> qb = getGroupMemberDao().queryBuilder();
        qb.where(GroupMemberDao.Properties.Key.eq(key));
        qb.where(GroupMemberDao.Properties.Uuid.eq(uuid));
        return qb.unique();
    }

    public List<GroupApplication> loadGroupApplications(String key) {
        QueryBuilder<GroupApplication> qb = getGroupApplicationDao().queryBuilder();
        qb.where(GroupApplicationDao.Properties.Key.eq(key));
        return qb.list();
    }

    public List<GroupInvite> loadGroupInvites(String key) {
        QueryBuilder<GroupInvite> qb = getGroupInviteDao().queryBuilder();
        qb.where(GroupInviteDao.Properties.Key.eq(key));
        return qb.list();
    }

    /**
     * Invites cached under the current user's uuid, as stored by saveMyGroupInvites. The current
     * user is read at call time.
     */
    public List<GroupInvite> loadMyGroupInvites() {
        String uuid = MidaLor.getCurrentUser().getRaveId();
        QueryBuilder<GroupInvite> qb = getGroupInviteDao().queryBuilder();
        qb.where(GroupInviteDao.Properties.Uuid.eq(uuid));
        return qb.list();
    }

    /**
     * Merges the current user's invites by group key. Cached invites are loaded by the user's
     * uuid, and those whose key is not in the new list are deleted. Each incoming invite then gets
     * the user's uuid and is matched on uuid plus key to update or insert.
     */
    public void saveMyGroupInvites(List<GroupInvite> valueList) {
        String uuid = MidaLor.getCurrentUser().getRaveId();
        QueryBuilder<GroupInvite> qb = getGroupInviteDao().queryBuilder();
        qb.where(GroupInviteDao.Properties.Uuid.eq(uuid));
        List<GroupInvite> cached = qb.list();

        // First, delete all old cached ones

        for (GroupInvite gi_old : cached) {
            boolean found = false;
            for (GroupInvite gi_new : valueList) {

                // The cached rows were loaded by this uuid, so the outcome here turns on whether
                // the group key appears in the new list.
                if (gi_old.getUuid().equals(uuid) && gi_old.getKey().equals(gi_new.getKey())) {
                    //Found a match
                    found = true;
                    break;
                }
            }
            if (!found) {
                // it wasn't found on the new list, delete it.
                getGroupInviteDao().delete(gi_old);
            }


        }

        for (GroupInvite value : valueList) {
            value.setUuid(MidaLor.getCurrentUser().getRaveId());

            GroupInvite toSave = null;

            // see if one is already cached
            for (GroupInvite ci : cached) {
                if (value.getUuid().equals(ci.getUuid()) && value.getKey().equals(ci.getKey()) ) {
                    toSave = ci;
                    break;
                }
            }

            if (toSave != null) {
                updateGroupInvitesFromNew(toSave, value);
                getGroupInviteDao().update(toSave);
            } else {
                getGroupInviteDao().insert(value);
            }
        }
    }

    /**
     * Same key-based merge as saveMyGroupInvites, for the current user's own group applications.
     */
    public void saveMyGroupApplications(List<GroupApplication> valueList) {
        String uuid = MidaLor.getCurrentUser().getRaveId();
        QueryBuilder<GroupApplication> qb = getGroupApplicationDao().queryBuilder();
        qb.where(GroupApplicationDao.Properties.Uuid.eq(uuid));
        List<GroupApplication> cached = qb.list();

        // First, delete all old cached ones

        for (GroupApplication ca_old : cached) {
            boolean found = false;
            for (GroupApplication ca_new : valueList) {

                if (ca_old.getUuid().equals(uuid) && ca_old.getKey().equals(ca_new.getKey())) {
                    //Found a match
                    found = true;
                    break;
                }
            }
            if (!found) {
                // it wasn't found on the new list, delete it.
                getGroupApplicationDao().delete(ca_old);
            }
        }

        for (GroupApplication value : valueList) {

            value.setUuid(MidaLor.getCurrentUser().getRaveId());

            GroupApplication toSave = null;

            // see if one is already cached
            for (GroupApplication ca : cached) {
                if (value.getUuid().equals(ca.getUuid()) && value.getKey().equals(ca.getKey()) ) {
                    toSave = ca;
                    break;
                }
            }

            if (toSave != null) {
                updateGroupApplicationsFromNew(toSave, value);
                getGroupApplicationDao().update(toSave);
            } else {
                getGroupApplicationDao().insert(value);
            }
        }
    }

    public List<GroupMemberBlock> loadGroupBlockedMembers(String key) {
        QueryBuilder<GroupMemberBlock> qb = getGroupMemberBlockDao().queryBuilder();
        qb.where(GroupMemberBlockDao.Properties.Key.eq(key));
        return qb.list();
    }

    /**
     * Every application row stored under the current user's uuid, with no status filter applied.
     */
    public List<GroupApplication> loadMyPendingGroupApplications() {
        String uuid = MidaLor.getCurrentUser().getRaveId();
        QueryBuilder<GroupApplication> qb = getGroupApplicationDao().queryBuilder();
        qb.where(GroupApplicationDao.Properties.Uuid.eq(uuid));
        return qb.list();
    }


    /**
     * Returns true when score1 is at least as good as score2: with isAsc lower is better,
     * otherwise higher is better, and ties count as better. Example: isAsc true with 40 against 55
     * gives true; isAsc false with 40 against 55 gives false; 50 against 50 gives true in both
     * modes.
     */
    private boolean scoreIsBetter(boolean isAsc, int score1, int score2) {
        boolean a_is_better = true;
        if (isAsc) {
            if (score1 > score2) {
                a_is_better = false;
            }
        } else {
            if (score1 < score2) {
                a_is_better = false;
            }
        }
        return a_is_better;
    }

}
