package co.midalor.sdk;

import static co.midalor.sdk.GameTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;
import co.midalor.server.GameRoutes;
import co.midalor.server.RaveServerStandIn;

import java.time.Duration;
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
        String app = "5f0c2a9be1d34c7a8e61f3b2d4c59a07";
        game.addLeaderboard(app, "high", "High score", false);
        game.addLeaderboard(app, "time", "Best time", true);
        assertNull(MidaLorTestSupport.initialize(RuntimeEnvironment.getApplication(), server.getUrl()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MidaLorTestSupport.forgetSdk();
    }

    private static List<RaveScore> page(RaveLeaderboardsRequest.LeaderboardsRequestBuilder builder) throws InterruptedException {
        assertNull(complete(listener -> MidaLor.leaderboardsManager.getLeaderboardScores(builder.listener(listener).build())));
        return MidaLor.leaderboardsManager.getLeaderboardScores(builder.listener(null).build());
    }

    private static String row(RaveScore score) {
        return score.getPosition() + ":" + score.getScore() + (score.getUserRaveId().equals(MidaLor.getCurrentUser().getRaveId()) ? " me" : "");
    }

    @Test
    public void leaderboardsAreListedAndRefreshedOneByOne() throws Exception {
        assertTrue(MidaLor.leaderboardsManager.getLeaderboards().isEmpty());
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        assertEquals(2, MidaLor.leaderboardsManager.getLeaderboards().size());
        assertNull(MidaLor.leaderboardsManager.getLeaderboard("none"));

        GameTestSupport.personalize("Ann");
        assertNull(complete(listener -> MidaLor.leaderboardsManager.submitScore("high", 40, listener)));
        assertNull(complete(listener -> MidaLor.leaderboardsManager.updateLeaderboard("high", listener)));
        assertEquals(Integer.valueOf(40), MidaLor.leaderboardsManager.getHighScore("high"));
        assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getGlobalPosition("high"));
        assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getFriendsPosition("high"));
        assertNull(MidaLor.leaderboardsManager.getHighScore("time"));
    }

    @Test
    public void scoresSubmittedOnlineRankAcrossPlayersInPages() throws Exception {
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        int[] scores = {500, 700, 300};
        for (int i = 0; i < scores.length; i++) {
            if (i > 0) {
                GameTestSupport.newGuest();
            }
            GameTestSupport.personalize("Player " + i);
            int score = scores[i];
            assertNull(complete(listener -> MidaLor.leaderboardsManager.submitScore("high", score, listener)));
        }
        // A worse score than the player's best leaves the best standing.
        assertNull(complete(listener -> MidaLor.leaderboardsManager.submitScore("high", 100, listener)));

        RaveLeaderboardsRequest.LeaderboardsRequestBuilder global = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high");
        assertEquals("[1:700, 2:500, 3:300 me]", page(global.page(1).pageSize(10)).stream().map(LeaderboardsTest::row).toList().toString());
        assertEquals("[3:300 me]", page(global.page(2).pageSize(2)).stream().map(LeaderboardsTest::row).toList().toString());

        RaveLeaderboardsRequest.LeaderboardsRequestBuilder mine = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high").mine(true);
        assertEquals("[2:500, 3:300 me]", page(mine.adjacent(1)).stream().map(LeaderboardsTest::row).toList().toString());
        assertEquals("[3:300 me]", page(mine.adjacent(-1).pageSize(2)).stream().map(LeaderboardsTest::row).toList().toString());
        // Friends: the player has no contacts, so only their own score.
        RaveLeaderboardsRequest.LeaderboardsRequestBuilder friends = new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high").contacts(true);
        assertEquals("[1:300 me]", page(friends.page(1).pageSize(10)).stream().map(LeaderboardsTest::row).toList().toString());

        assertNull(complete(listener -> MidaLor.leaderboardsManager.updateLeaderboard("high", listener)));
        assertEquals(Integer.valueOf(300), MidaLor.leaderboardsManager.getHighScore("high"));
        assertEquals(Integer.valueOf(3), MidaLor.leaderboardsManager.getGlobalPosition("high"));
        assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getFriendsPosition("high"));
    }

    @Test
    public void aGuestsScoreIsKeptLocallyAndMergedIntoThePage() throws Exception {
        GameTestSupport.personalize("Ann");
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        assertNull(complete(listener -> MidaLor.leaderboardsManager.submitScore("high", 500, listener)));
        GameTestSupport.newGuest();
        assertTrue(MidaLor.isLoggedInAsGuest());
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));

        int posts = server.getCalls().size();
        assertNull(complete(listener -> MidaLor.leaderboardsManager.submitScore("high", 900, listener)));
        assertEquals(Integer.valueOf(900), MidaLor.leaderboardsManager.getHighScore("high"));
        assertTrue(server.getCalls().subList(posts, server.getCalls().size()).isEmpty());

        // The guest's local best goes to the top of the first page, above the server's best.
        List<RaveScore> top = page(new RaveLeaderboardsRequest.LeaderboardsRequestBuilder().key("high").page(1).pageSize(10));
        assertEquals(2, top.size());
        assertEquals("00000000000000000000000000000000", top.get(0).getUserRaveId());
        assertEquals(900, top.get(0).getScore());
        assertEquals(1, top.get(0).getPosition());
        assertEquals(2, top.get(1).getPosition());
    }

    @Test
    public void offlineAScoreIsQueuedAndSentWhenTheNetworkIsBack() throws Exception {
        GameTestSupport.personalize("Ann");
        assertNull(complete(MidaLor.leaderboardsManager::updateLeaderboards));
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertNull(complete(listener -> MidaLor.leaderboardsManager.submitScore("high", 250, listener)));
        assertEquals(Integer.valueOf(250), MidaLor.leaderboardsManager.getHighScore("high"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        Thread.sleep(200);
        assertFalse(server.getCalls().contains("POST me/application/leaderboards/high/scores"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        MidaLorTestSupport.await(() -> server.getCalls().contains("POST me/application/leaderboards/high/scores"));
        assertNull(complete(listener -> MidaLor.leaderboardsManager.updateLeaderboard("high", listener)));
        assertEquals(Integer.valueOf(1), MidaLor.leaderboardsManager.getGlobalPosition("high"));
    }
}
