/*
 * Tests the leaderboards manager against the test server with two boards, high and time. It covers
 * refreshing the board list, online ranking across several players in global, around-me and
 * friends pages, scores a guest keeps locally, and scores queued while offline. Players come from
 * GameTestSupport: personalize turns the current guest into a named player and newGuest logs out
 * into a new guest, so one device plays as several people in turn. Pages are read through page and
 * printed through rows.
 */
package co.midalor.sdk;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.server.GameRoutes;
import co.midalor.server.RaveServerStandIn;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

    private RaveServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = RaveServerStandIn.start(0);
        GameRoutes game = server.getState().area(GameRoutes.class);
        // The last argument is false for high and true for time; the end of the guest test shows
        // time ranked lowest first.
        game.addLeaderboard(GameTestSupport.APP, "high", "High score", false);
        game.addLeaderboard(GameTestSupport.APP, "time", "Best time", true);
        assertNull(MidaLorTestSupport.initialize(RuntimeEnvironment.getApplication(), server.getUrl()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MidaLorTestSupport.forgetSdk();
    }

    private static List<RaveScore> page(RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder) throws Exception {
        // The first call, with a listener, fetches the page and waits; the builder is then reset
        // to no listener, and building again returns the page now cached, which is what page hands
        // back. The builder keeps its other settings between calls.
        assertNull(complete(listener -> MidaLor.leaderboardsManager.getLeaderboardScores(builder.listener(listener).build())));
        return MidaLor.leaderboardsManager.getLeaderboardScores(builder.listener(null).build());
    }

    private static String row(RaveScore score) {
        // Formats a score as position:score, adding " me" when it belongs to the current user,
        // e.g. 3:300 me.
        return score.getPosition() + ":" + score.getScore() + (score.getUserRaveId().equals(MidaLor.getCurrentUser().getRaveId()) ? " me" : "");
    }

    @Test
    public void leaderboardsAreListedAndRefreshedOneByOne() throws Exception {
        assertTrue(MidaLor.leaderboardsManager.getLeaderboards().isEmpty());
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        assertEquals("[high, time]", MidaLor.leaderboardsManager.getLeaderboards().stream().map(RaveLeaderboard::getKey).sorted().toList().toString());
        assertNull(MidaLor.leaderboardsManager.getLeaderboard("none"));

        GameTestSupport.personalize("Ann");
        // With only Ann's 40 on the board she is first both globally and among friends, and the
        // time board has no score from her.
        submit("high", 40);
        assertNull(complete(listener -> MidaLor.leaderboardsManager.updateLeaderboard("high", listener)));
        assertEquals(Integer.valueOf(40), MidaLor.leaderboardsManager.getHighScore("high"));
        assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getGlobalPosition("high"));
        assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getFriendsPosition("high"));
        assertNull(MidaLor.leaderboardsManager.getHighScore("time"));
    }

    @Test
    public void scoresSubmittedOnlineRankAcrossPlayersInPages() throws Exception {
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        // Player 0 scores 500, Player 1 700 and Player 2 300; each player after the first is a new
        // guest, so Player 2 is the current player.
        int[] scores = {500, 700, 300};
        for (int i = 0; i < scores.length; i++) {
            if (i > 0) {
                GameTestSupport.newGuest();
            }
            GameTestSupport.personalize("Player " + i);
            int score = scores[i];
            submit("high", score);
        }
        // A worse score than the player's best leaves the best standing.
        submit("high", 100);

        RaveLeaderboardsRequest.LeaderboardsRequestBuilder global = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high");
        assertEquals("[1:700, 2:500, 3:300 me]", rows(page(global.page(1).pageSize(10))));
        // Builders are reused, so this page keeps key high: page 2 of size 2 starts at rank 3 and
        // holds only 300.
        assertEquals("[3:300 me]", rows(page(global.page(2).pageSize(2))));

        RaveLeaderboardsRequest.LeaderboardsRequestBuilder mine = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high").mine(true);
        // adjacent(1) returns the player's row with its neighbour above, 500; with adjacent(-1)
        // and page size 2 only the player's row comes back.
        assertEquals("[2:500, 3:300 me]", rows(page(mine.adjacent(1))));
        assertEquals("[3:300 me]", rows(page(mine.adjacent(-1).pageSize(2))));
        // Friends: the player and their contacts.
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder friends = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high").contacts(true);
        assertEquals("[1:300 me]", rows(page(friends.page(1).pageSize(10))));
        // personalize gave Player 0 the username player 0, so this adds them as a contact and
        // their 500 joins the friends page.
        assertNull(complete(listener -> MidaLor.contactsManager.addContactsByUsername(Collections.singletonList("player 0"), listener)));
        assertEquals("[1:500, 2:300 me]", rows(page(friends.page(1).pageSize(10))));

        assertNull(complete(listener -> MidaLor.leaderboardsManager.updateLeaderboard("high", listener)));
        assertEquals(Integer.valueOf(300), MidaLor.leaderboardsManager.getHighScore("high"));
        // The cached positions follow the pages: third of three globally, second of two among
        // friends.
        assertEquals(Integer.valueOf(3), MidaLor.leaderboardsManager.getGlobalPosition("high"));
        assertEquals(Integer.valueOf(2), MidaLor.leaderboardsManager.getFriendsPosition("high"));
    }

    private static String rows(List<RaveScore> scores) {
        return scores.stream().map(LeaderboardsTest::row).toList().toString();
    }

    private static void submit(String key, int score) throws Exception {
        assertNull(complete(listener -> MidaLor.leaderboardsManager.submitScore(key, score, listener)));
    }

    @Test
    public void aGuestsScoreIsKeptLocallyAndMergedIntoThePage() throws Exception {
        GameTestSupport.personalize("Ann");
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        submit("high", 500);
        submit("high", 700);
        submit("time", 40);
        GameTestSupport.newGuest();
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));

        // No call reaches the server between here and the count check, so the guest's 900 and 55
        // are held on the device.
        int calls = server.getCalls().size();
        submit("high", 900);
        submit("time", 55);
        assertEquals(Integer.valueOf(900), MidaLor.leaderboardsManager.getHighScore("high"));
        assertEquals(calls, server.getCalls().size());

        // The guest's best goes above the server's best on the first page, and pushes the last
        // entry of a full page out.
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder high = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high").page(1);
        List<RaveScore> top = page(high.pageSize(10));
        assertEquals("00000000000000000000000000000000", top.get(0).getUserRaveId());
        // Ann's 500 is absent; only her best of 700 appears.
        assertEquals("[1:900, 2:700]", rows(top));
        // With page size 1 the server's 700 is the entry pushed out.
        assertEquals("[1:900]", rows(page(high.pageSize(1))));
        // On a board where lower is better, a worse time goes after the better one.
        assertEquals("[1:40, 2:55]", rows(page(new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("time").page(1).pageSize(10))));
    }

    @Test
    public void offlineScoresAreQueuedMergedIntoPagesAndSentWhenTheNetworkIsBack() throws Exception {
        GameTestSupport.personalize("Ann");
        submit("high", 700);
        GameTestSupport.newGuest();
        GameTestSupport.personalize("Bob");
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        submit("high", 300);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Setting no active network makes the device look offline; the saved network is put back
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        submit("high", 600);
        // unknown is a board setUp never added; its score is queued like the other one.
        submit("unknown", 1);
        assertEquals(Integer.valueOf(600), MidaLor.leaderboardsManager.getHighScore("high"));
        // Idling the main looper runs delayed work due within 40 seconds; still only the two
        // online posts, from Ann and Bob, have reached the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        MidaLorTestSupport.awaitReplies();
        String post = "POST me/application/leaderboards/high/scores";
        assertEquals(2, server.getCalls().stream().filter(post::equals).count());

        // Until the queue has sent it, the local best stands in for the server's older score.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder top = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high").page(1).pageSize(10);
        // Bob's row shows his queued 600 while the server still holds his 300.
        assertEquals("[1:700, 2:600 me]", rows(page(top)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        MidaLorTestSupport.awaitReplies();
        // Once back online the queued 600 is posted, making three posts to high.
        assertEquals(3, server.getCalls().stream().filter(post::equals).count());
        // A score the server refuses is dropped from the queue, not tried again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        MidaLorTestSupport.awaitReplies();
        assertEquals(1, server.getCalls().stream().filter("POST me/application/leaderboards/unknown/scores"::equals).count());
        assertNull(complete(listener -> MidaLor.leaderboardsManager.updateLeaderboard("high", listener)));
        // After the refresh the server's own ranking agrees with what the merged page showed.
        assertEquals(Integer.valueOf(2), MidaLor.leaderboardsManager.getGlobalPosition("high"));
        assertEquals("[1:700, 2:600 me]", rows(page(top)));
    }

}
