/*
 * Tests the store's DAO classes against a real SQLite file under Robolectric. Before each test a
 * new DevOpenHelper, DaoMaster and DaoSession are opened on the file, and after each test the
 * helper is closed. Rows are written through the shared session and then read back through
 * master.newSession(), so the checks see what was stored in the database rather than instances the
 * writing session still holds. The tests cover users with their application links and contact
 * sources, groups with members, and leaderboards with views and scores. They also cover gift
 * types, applications with resources, key conflicts, booleans, blobs, attached-entity update and
 * delete, and the schema upgrade.
 */
package co.midalor.sdk.internal.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import de.greenrobot.dao.DaoException;

@RunWith(RobolectricTestRunner.class)
public class DaoStoreTest {
    /**
     * The Kind value the raw join and the raw delete below compare against; the current user is
     * inserted with kind 0 so those statements can skip it.
     */
    private static final int FRIEND = 1;
    /**
     * Recreated for each test; closing it in close() releases the file, which
     * upgradeDropsAndRecreatesEveryTable closes and opens again under the same name.
     */
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster master;
    private DaoSession session;

    @Before
    public void open() {
        // The upgrade test opens a new helper on this same file name; that reopen is what makes
        // the helper see an older stored version.
        helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "store.db", null);
        master = new DaoMaster(helper.getWritableDatabase());
        session = master.newSession();
    }

    @After
    public void close() {
        helper.close();
    }

    /**
     * Inserts through the shared session, so the returned User has its generated row id and is
     * attached to a DAO; friend.update() and first.delete() later depend on that, while a User
     * that was never inserted fails.
     */
    private User user(String uuid, int kind) {
        User u = new User();
        u.setUuid(uuid);
        u.setDisplayName("name " + uuid);
        u.setKind(kind);
        session.getUserDao().insert(u);
        return u;
    }

    /**
     * One user links to an application by row id and to a contact source by uuid string; the test
     * checks the join, reloading, the lazy list, serialization and the raw delete.
     */
    @Test
    public void userWithApplicationsAndContactSources() throws Exception {
        User friend = user("u1", FRIEND);
        friend.setBirthdate(new Date(86400000L));
        friend.setTwoFactorEnabled(true);
        friend.update();
        user("u2", FRIEND);
        user("me", 0);
        ContactSource source = new ContactSource();
        source.setSource("facebook");
        source.setUserId("u1");
        session.getContactSourceDao().insert(source);
        UserApplication link = new UserApplication();
        link.setUserId(friend.getId());
        link.setApplicationUuid("app");
        session.getUserApplicationDao().insert(link);

        // the join the cache runs for the friends of one application
        String where = ", USER_APPLICATION WHERE T." + UserDao.Properties.Kind.columnName + " = " + FRIEND
                + " AND T._id = USER_APPLICATION." + UserApplicationDao.Properties.UserId.columnName
                + " AND USER_APPLICATION." + UserApplicationDao.Properties.ApplicationUuid.columnName + " = ?";
        // greenDAO's queryRaw appends this text after its own SELECT over USER aliased T, so the
        // leading comma adds USER_APPLICATION as a second table in the join. Of the three users,
        // u2 is a friend with no link and "me" has kind 0, so only u1 matches.
        List<User> friends = session.getUserDao().queryRaw(where, "app");
        assertEquals(1, friends.size());
        assertEquals("u1", friends.get(0).getUuid());
        assertEquals(1, session.getContactSourceDao().queryBuilder()
                .where(ContactSourceDao.Properties.UserId.eq("u1")).list().size());

        // A new session has an empty identity scope, so loaded is built from the row rather than
        // being the friend instance written above.
        DaoSession fresh = master.newSession();
        User loaded = fresh.getUserDao().queryBuilder().where(UserDao.Properties.Uuid.eq("u1")).unique();
        assertEquals(86400000L, loaded.getBirthdate().getTime());
        assertTrue(loaded.getTwoFactorEnabled());
        // IsConfirmed was never set, so the nullable Boolean column reads back as null, not false.
        assertNull(loaded.getIsConfirmed());
        // The first call queries USER_APPLICATION by this user's id and keeps the resulting list
        // in the entity.
        List<UserApplication> apps = loaded.getUserApplications();
        assertEquals("app", apps.get(0).getApplicationUuid());
        apps.add(new UserApplication());
        // The in-memory add does not write anything, and the second call returns the cached list
        // without querying again.
        assertSame(apps, loaded.getUserApplications());
        loaded.resetUserApplications();
        // After the reset, the list is read from the table again, so the unsaved entry is gone and
        // only the one stored link is left.
        assertEquals(1, loaded.getUserApplications().size());
        // the me user is written out with the response container
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(loaded);

        // the raw delete that drops friends no longer listed keeps other kinds
        session.getUserDao().getDatabase().delete("USER", UserDao.Properties.Kind.columnName + "=" + FRIEND
                + " AND " + UserDao.Properties.Id.columnName + " NOT IN (" + friend.getId() + ")", null);
        // The delete removes kind-1 rows whose id is not friend's, which is only u2; u1 and the
        // kind-0 "me" row remain, giving 2.
        assertEquals(2, fresh.getUserDao().queryBuilder().list().size());
    }

    @Test
    public void groupWithMembers() {
        Group group = new Group();
        group.setKey("red-team");
        group.setDisplayName("Red Team");
        group.setIsUserMember(true);
        session.getGroupDao().insert(group);
        Group other = new Group();
        other.setKey("blue");
        other.setIsUserMember(false);
        session.getGroupDao().insert(other);
        for (String uuid : new String[] {"a", "b"}) {
            GroupMember member = new GroupMember();
            // Members point at their group through the key string, not through a row id.
            member.setKey("red-team");
            member.setUuid(uuid);
            member.setRole("USER");
            session.getGroupMemberDao().insert(member);
        }

        DaoSession fresh = master.newSession();
        assertEquals("red-team", fresh.getGroupDao().queryBuilder()
                .where(GroupDao.Properties.IsUserMember.eq(true)).unique().getKey());
        assertEquals(1, fresh.getGroupDao().queryBuilder().whereOr(GroupDao.Properties.DisplayName.like("%team%"),
                GroupDao.Properties.Key.like("%team%")).list().size());
        assertEquals(2, fresh.getGroupMemberDao().queryBuilder()
                .where(GroupMemberDao.Properties.Key.eq("red-team")).list().size());
        // The two conditions passed to one where() are combined with AND, which selects exactly
        // one member.
        assertEquals("USER", fresh.getGroupMemberDao().queryBuilder()
                .where(GroupMemberDao.Properties.Key.eq("red-team"), GroupMemberDao.Properties.Uuid.eq("b"))
                .unique().getRole());
    }

    @Test
    public void leaderboardViewWithScores() {
        Leaderboard board = new Leaderboard();
        board.setKey("high");
        board.setIsAsc(false);
        board.setVersion(2);
        board.setLatestVersion(2);
        session.getLeaderboardDao().insert(board);
        LeaderboardView view = new LeaderboardView();
        view.setLeaderboardKey("high");
        view.setQPage(1);
        view.setQPageSize(-1);
        view.setQIsFriends(false);
        session.getLeaderboardViewDao().insert(view);
        session.getScoreDao().insertInTx(new Score(null, "u1", "One", null, 50, 1, view.getId()),
                new Score(null, "u2", "Two", null, 40, 2, view.getId()));

        DaoSession fresh = master.newSession();
        Leaderboard latest = fresh.getLeaderboardDao().queryBuilder().where(LeaderboardDao.Properties.Key.eq("high"),
                LeaderboardDao.Properties.Version.eq(2)).unique();
        assertFalse(latest.getIsAsc());
        // HighScore was never set, so it reads back as null.
        assertNull(latest.getHighScore());
        LeaderboardView loaded = fresh.getLeaderboardViewDao().queryBuilder()
                .where(LeaderboardViewDao.Properties.LeaderboardKey.eq("high"),
                        LeaderboardViewDao.Properties.QPage.eq(1), LeaderboardViewDao.Properties.QPageSize.eq(-1),
                        LeaderboardViewDao.Properties.QUserUuid.isNull(),
                        LeaderboardViewDao.Properties.QIsFriends.eq(false)).unique();
        // Loads the scores whose view id is this view's id and caches the list in the entity.
        List<Score> scores = loaded.getScoreList();
        assertEquals(2, scores.size());
        assertEquals(Integer.valueOf(40), scores.get(1).getScore());

        // replacing a page: the old scores go, and the reset list reads the table again
        fresh.getScoreDao().deleteInTx(scores);
        // Without the reset, getScoreList() would return the cached list that still holds the
        // deleted scores; after it, the table is read again and the list is empty.
        loaded.resetScoreList();
        assertTrue(loaded.getScoreList().isEmpty());
    }

    @Test
    public void giftsWithTypesAndAppsWithResources() {
        GiftType coins = new GiftType();
        coins.setUuid("t1");
        coins.setKey("coins");
        coins.setName("Coins");
        coins.setCanGift(true);
        coins.setCanRequest(false);
        // Any existing row with the same key is replaced; here a one-element list is written in
        // one transaction.
        session.getGiftTypeDao().insertOrReplaceInTx(Arrays.asList(coins));
        Gift gift = new Gift();
        gift.setUuid("g1");
        session.getGiftDao().insertInTx(gift);
        GiftRequest request = new GiftRequest();
        request.setUuid("r1");
        session.getGiftRequestDao().insert(request);

        // an application from the server holds its resources before either is stored
        Application app = new Application();
        app.setUuid("a1");
        Resources resources = new Resources();
        app.setResources(resources);
        // The resources object is held by the application before either entity has a row.
        assertSame(resources, app.getResources());
        long resId = session.getResourcesDao().insertOrReplace(app.getResources());
        app.setResId(resId);
        session.getApplicationDao().insertOrReplace(app);

        DaoSession fresh = master.newSession();
        GiftType byKey = fresh.getGiftTypeDao().queryBuilder().where(GiftTypeDao.Properties.Key.eq("coins")).unique();
        assertEquals("t1", byKey.getUuid());
        assertTrue(byKey.getCanGift());
        assertFalse(byKey.getCanRequest());
        // Within one session, a second query that reaches the same row returns the same cached
        // instance.
        assertSame(byKey, fresh.getGiftTypeDao().queryBuilder().where(GiftTypeDao.Properties.Name.eq("Coins")).unique());
        assertEquals(1, fresh.getGiftDao().queryBuilder().where(GiftDao.Properties.Uuid.eq("g1")).list().size());
        assertEquals(1, fresh.getGiftRequestDao().queryBuilder().where(GiftRequestDao.Properties.Uuid.eq("r1")).list().size());
        Application loaded = fresh.getApplicationDao().loadAll().get(0);
        assertEquals(Long.valueOf(resId), loaded.getResources().getId());
    }

    @Test
    public void keysBooleansAndActiveEntities() {
        User first = user("same", 0);
        User again = new User();
        again.setUuid("same");
        // Copying the id makes the primary key clash: the plain insert throws
        // SQLiteConstraintException, and insertOrReplace then overwrites the row, so the count
        // stays 1.
        again.setId(first.getId());
        try {
            session.getUserDao().insert(again);
            fail("a second row with the same key was inserted");
        } catch (SQLiteConstraintException expected) {
        }
        again.setDisplayName("replaced");
        session.getUserDao().insertOrReplace(again);
        assertEquals(1, session.getUserDao().count());
        // Loaded through a new session, so the display name comes from the replaced row and not
        // from the cached first instance.
        assertEquals("replaced", master.newSession().getUserDao().load(first.getId()).getDisplayName());

        AppDataKey selected = new AppDataKey();
        selected.setKey("slot1");
        selected.setSelected(true);
        AppDataKey rejected = new AppDataKey();
        rejected.setKey("slot2");
        rejected.setSelected(false);
        rejected.setRejected(true);
        session.getAppDataKeyDao().insertInTx(selected, rejected);
        assertEquals("slot1", session.getAppDataKeyDao().queryBuilder()
                .where(AppDataKeyDao.Properties.Selected.eq(true)).unique().getKey());
        // notIn excludes slot1, which leaves slot2 as the only row.
        assertEquals("slot2", session.getAppDataKeyDao().queryBuilder()
                .where(AppDataKeyDao.Properties.Key.notIn(Arrays.asList("slot1"))).unique().getKey());

        PendingAction action = new PendingAction();
        action.setSent(false);
        action.setAction(new byte[] {1, 2, 3});
        session.getPendingActionDao().insert(action);
        // The byte array goes through a blob column and is compared by content after being
        // reloaded in a new session.
        assertArrayEquals(new byte[] {1, 2, 3}, master.newSession().getPendingActionDao().loadAll().get(0).getAction());

        // This User was never inserted, so no DAO is attached to it and update() throws
        // DaoException.
        User detached = new User();
        try {
            detached.update();
            fail("a detached user was updated");
        } catch (DaoException expected) {
        }
        // first still carries the shared id, so deleting it removes the row that insertOrReplace
        // overwrote, and the count drops to 0.
        first.delete();
        assertEquals(0, session.getUserDao().count());
    }

    @Test
    public void upgradeDropsAndRecreatesEveryTable() {
        user("kept?", 0);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Storing a version one below SCHEMA_VERSION makes the next open of the file run the
        // helper's upgrade path.
        db.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        helper.close();

        helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "store.db", null);
        db = helper.getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        // android_metadata and sqlite_sequence are created by Android and SQLite themselves; the
        // test expects 25 remaining tables created by the schema.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN (?, ?)",
                new String[] {"android_metadata", "sqlite_sequence"});
        assertEquals(25, tables.getCount());
        tables.close();
        assertEquals(0, new DaoMaster(db).newSession().getUserDao().count());
    }
}
