/*
 * Runs requests end to end through the SDK's managers against a server object started in setUp,
 * with the SDK initialized to that server's URL and cleared again in tearDown. Each manager
 * reports through the IOperationCallback set with setOperationCallback; Outcome records the result
 * or the error code, and await() waits until one of them arrives. The tests check that results
 * reach both the callback and the local cache, and that each request answers the callback set when
 * it was issued. They also check that a request made offline is stored as a pending action, and
 * that action query strings and gateway headers are built as expected.
 */
package co.midalor.sdk.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.PendingActionDao;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.me.GetLeaderboardScores;
import co.midalor.sdk.internal.net.action.v2.pojo.ContainerForGetAndDeleteGiftContentResponseEntity;
import co.midalor.server.RaveServerStandIn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionPipelineTest {

    /** What an operation published: its result or its error. */
    private static class Outcome implements IOperationManager.IOperationCallback {
        /**
         * Set by publishResult; await() treats a non-null value here as completion.
         */
        Object result;
        /**
         * Boxed so that null can mean no error has arrived yet; tests compare it with null or with
         * Integer.valueOf(409).
         */
        Integer errorCode;

        @Override
        public void publishResult(int operationId, Object result) {
            // The operation id is ignored; each Outcome serves a single call.
            this.result = result;
        }

        @Override
        public void error(int code, String message) {
            // Only the code is kept; the message is dropped.
            errorCode = code;
        }

        Outcome await() throws InterruptedException {
            // Waits through the test support helper until either field is set, and returns this so
            // a call can be chained to its field, as in giftTypes.await().errorCode.
            MidaLorTestSupport.await(() -> result != null || errorCode != null);
            return this;
        }
    }

    private RaveServerStandIn server;
    private RaveSystemManager sdk;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = RaveServerStandIn.start(0);
        // Initialization against the server's URL is expected to report no error.
        assertNull(MidaLorTestSupport.initialize(context, server.getUrl()));
        sdk = MidaLor.getManager();
        // Seeds the gift type with key "gold" for this application's ID; the gift-type, attach and
        // send tests rely on it.
        server.getState().addGiftType(RaveSettings.get(RaveSettings.General.ApplicationID), "gold", "Gold coin");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clears the SDK so the next test initializes it again against its own server.
        MidaLorTestSupport.forgetSdk();
    }

    @Test
    public void anActionOfEachControllerReachesTheServerAndItsProcessor() throws Exception {
        // Application: the gift types land in the store
        Outcome giftTypes = new Outcome();
        // The callback is set on the manager before the call it should observe.
        sdk.getApplicationManager().setOperationCallback(giftTypes);
        sdk.getApplicationManager().getGiftTypes();
        assertNull(giftTypes.await().errorCode);
        // Read from the local store, so a match shows that the reply's processor saved the gift
        // types.
        assertEquals("Gold coin", sdk.getApplicationManager().getGiftsTypeByKey("gold").getName());

        // Me: the profile change comes back as the server's user
        User changes = new User();
        changes.setDisplayName("Ann Example");
        Outcome putMe = new Outcome();
        sdk.getMeManager().setOperationCallback(putMe);
        sdk.getMeManager().putMe(changes);
        User user = (User) putMe.await().result;
        assertEquals("Ann Example", user.getDisplayName());
        // The server's user carries the current user's id as its uuid.
        assertEquals(MidaLor.getCurrentUser().getRaveId(), user.getUuid());

        // Me attaches a gift key to an external request; Common reads it back
        Outcome attach = new Outcome();
        sdk.getMeManager().setOperationCallback(attach);
        sdk.getMeManager().attachGiftTypeForExternalIdsWithKey("gold", "fb request 1", 2, "facebook");
        assertNull(attach.await().errorCode);
        Outcome giftKey = new Outcome();
        sdk.getCommonManager().setOperationCallback(giftKey);
        sdk.getCommonManager().fetchGiftTypeForExternalId("fb request 1", "facebook");
        assertEquals("gold", ((ContainerForGetAndDeleteGiftContentResponseEntity) giftKey.await().result).gift_key);

        // Groups: the new group is published and cached
        Outcome group = new Outcome();
        sdk.getGroupsApiManager().setOperationCallback(group);
        sdk.getGroupsApiManager().createGroup("chess", "Chess club", false, true, false);
        assertEquals("Chess club", ((Group) group.await().result).getDisplayName());
        // The created group is also cached, with the current user flagged as a member.
        assertTrue(sdk.getMeManager().getCache().loadGroupByKey("chess").getIsUserMember());
    }

    @Test
    public void eachOperationReportsToTheCallbackSetWhenItStarted() throws Exception {
        Outcome first = new Outcome();
        sdk.getGroupsApiManager().setOperationCallback(first);
        // Both requests are issued before either is awaited, and the callback is replaced in
        // between.
        sdk.getGroupsApiManager().createGroup("go", "Go club", false, true, false);
        Outcome second = new Outcome();
        sdk.getGroupsApiManager().setOperationCallback(second);
        sdk.getGroupsApiManager().createGroup("go", "Go club again", false, true, false);

        // The first request still reports to the callback set when it started, not to the one set
        // later.
        assertEquals("Go club", ((Group) first.await().result).getDisplayName());
        // the error envelope reaches the processor's Error with the server's code
        assertEquals(Integer.valueOf(409), second.await().errorCode);
        // An error means no result is published for that operation.
        assertNull(second.result);
    }

    @Test
    public void offlineAPendingActionIsStoredAndNotAnswered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PendingActionDao pending = sdk.getMediator().getDaoSession().getPendingActionDao();

        Outcome gift = new Outcome();
        sdk.getMeManager().setOperationCallback(gift);
        sdk.getMeManager().sendGiftByKey("gold", Collections.singletonList(MidaLor.getCurrentUser().getRaveId()));
        // Waits until the request has been written as a pending action row.
        MidaLorTestSupport.await(() -> pending.count() == 1);
        // Runs any queued main-thread work, so a reply that had been posted would have arrived
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(gift.result);
        assertNull(gift.errorCode);
        // The server's call log shows the gift POST was never sent.
        assertTrue(server.getCalls().stream().noneMatch(call -> call.startsWith("POST me/gifts")));
    }

    @Test
    public void queryValuesAreEncodedAndUnsetOnesLeftOut() {
        // Built directly; no server is involved.
        GetLeaderboardScores action = new GetLeaderboardScores();
        action.setLeaderboardKey("high-scores");
        action.setVersion(2);
        Map<String, String> query = new HashMap<>();
        query.put("user_uuid", "a b&c=d/é");
        // The entry with a null value is left out of the query string.
        query.put("page", null);
        action.prepareAction(query);
        assertEquals("leaderboards/high-scores/scores", action.getPath());
        // The version from setVersion comes first. The value is percent-encoded: space becomes
        // %20, & becomes %26, = becomes %3D, / becomes %2F, and é becomes its UTF-8 bytes C3 A9.
        assertEquals("version=2&user_uuid=a%20b%26c%3Dd%2F%C3%A9", action.getQueryParams());

        GetLeaderboardScores none = new GetLeaderboardScores();
        none.setLeaderboardKey("k");
        // With no version and no query map, getQueryParams() returns null rather than an empty
        // string.
        assertNull(none.getQueryParams());
    }

    @Test
    public void gatewayRequestsCarryTheSessionAndATimestampInSeconds() throws Exception {
        RaveServerGateway.RaveJsonObjectRequest request = sdk.getServerGateway().createJSONGETRequest("me", null, null);
        Map<String, String> headers = request.getHeaders();
        assertEquals(MidaLor.authenticationManager.getSessionID(), headers.get("Sid"));
        long timestamp = Long.parseLong(headers.get("Timestamp"));
        // The Timestamp header is in seconds, so the current milliseconds are divided by 1000, and
        // a drift of up to 2 seconds is allowed.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) <= 2);

        request.setSid("other-session");
        // Headers built after setSid carry the new session id.
        assertEquals("other-session", request.getHeaders().get("Sid"));
        // The application UUID header is present even after the session id has been replaced.
        assertNotNull(request.getHeaders().get("Rave-App-UUID"));
    }
}
