/*
 * Covers the gifts manager against the test server with a second player, Other, created directly
 * on the server. setUp adds the gold and life gift types, initializes the SDK and refreshes gift
 * types, so each test starts with both types cached; tearDown stops the server and forgets the
 * SDK. Sends and requests are read through result, which waits for the listener and turns its
 * outcome into text, and their effect on the server is checked from Other's side through pending.
 */
package co.midalor.sdk;

import static co.midalor.sdk.GameTestSupport.APP;
import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.core.OtherPlayer;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveGift;
import co.midalor.sdk.core.RaveGiftRequest;
import co.midalor.sdk.core.RaveGiftType;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.server.GameRoutes;
import co.midalor.server.RaveServerStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    /**
     * A well-formed rave id that no player has, used to make a recipient fail.
     */
    private static final String NOBODY = "0123456789abcdef0123456789abcdef";

    private RaveServerStandIn server;
    private OtherPlayer other;

    @Before
    public void setUp() throws Exception {
        server = RaveServerStandIn.start(0);
        server.getState().addGiftType(APP, "gold", "Gold coin");
        server.getState().addGiftType(APP, "life", "Extra life");
        assertNull(MidaLorTestSupport.initialize(RuntimeEnvironment.getApplication(), server.getUrl()));
        other = new OtherPlayer(server.getUrl(), APP, "display_name", "Other", "username", "other");
        // The lookups in giftTypesAreCachedAfterARefresh read what this refresh cached.
        assertNull(complete(MidaLor.giftsManager::updateGiftTypes));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MidaLorTestSupport.forgetSdk();
    }

    /** What a send or request reported: "succeeded / failed", or the error. */
    private static String result(Consumer<RaveGiftsManager.RaveGiftResultListener> call) throws Exception {
        // For a send that reached Other but not NOBODY the text reads [Other's id] / [NOBODY]; an
        // error gives "error " and its message instead. await blocks until the listener has set
        // it.
        AtomicReference<String> result = new AtomicReference<>();
        call.accept((succeeded, failIds, failMsgs, error) ->
                result.set(error != null ? "error " + error.getMessage() : succeeded + " / " + failIds));
        MidaLorTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    private int pending(String kind) throws Exception {
        // Asks the server as Other for me/gifts or me/requests and counts the array stored under
        // that same key.
        return other.call("GET", "me/" + kind, null).getJSONArray(kind).length();
    }

    @Test
    public void giftTypesAreCachedAfterARefresh() {
        assertEquals(2, MidaLor.giftsManager.getGiftTypes().size());
        assertEquals("Extra life", MidaLor.giftsManager.getGiftTypeByKey("life").getName());
        assertEquals(MidaLor.giftsManager.getGiftTypeByKey("gold").getId(), MidaLor.giftsManager.getGiftTypeByName("Gold coin").getId());
        assertNull(MidaLor.giftsManager.getGiftTypeByKey("none"));
    }

    @Test
    public void giftsAndRequestsGoToOtherPlayersByTypeIdKeyAndObject() throws Exception {
        RaveGiftType gold = MidaLor.giftsManager.getGiftTypeByKey("gold");
        // Other succeeds and NOBODY fails, so the listener reports them on either side of the
        // slash.
        List<String> users = Arrays.asList(other.raveId, NOBODY);
        assertEquals("[" + other.raveId + "] / [" + NOBODY + "]",
                result(listener -> MidaLor.giftsManager.sendGiftWithKeyToUsers("gold", users, listener)));
        assertEquals("[" + other.raveId + "] / []",
                result(listener -> MidaLor.giftsManager.sendGiftToUsersById(gold.getId(), Collections.singletonList(other.raveId), listener)));
        // Oneself is no recipient.
        String me = MidaLor.getCurrentUser().getRaveId();
        // Sending to the current user reports that player among the failures and nobody among the
        // successes.
        assertEquals("[] / [" + me + "]",
                result(listener -> MidaLor.giftsManager.sendGiftToUsers(gold, Collections.singletonList(MidaLor.getCurrentUser()), listener)));
        // Two gifts wait for Other, one from each of the first two sends; the send to oneself
        // added none.
        assertEquals(2, pending("gifts"));

        assertEquals("[" + other.raveId + "] / []",
                result(listener -> MidaLor.giftsManager.requestGiftWithKeyFromUsers("life", Collections.singletonList(other.raveId), listener)));
        assertEquals("[" + other.raveId + "] / []",
                result(listener -> MidaLor.giftsManager.requestGiftFromUsersById(gold.getId(), Collections.singletonList(other.raveId), listener)));
        assertEquals("[] / [" + me + "]",
                result(listener -> MidaLor.giftsManager.requestGiftFromUsers(gold, Collections.singletonList(MidaLor.getCurrentUser()), listener)));
        assertEquals(2, pending("requests"));

        // An unknown key and a list of 21 recipients each end in an error rather than a partial
        // success, and the count below shows neither left a gift behind.
        assertTrue(result(listener -> MidaLor.giftsManager.sendGiftWithKeyToUsers("diamond", users, listener)).startsWith("error"));
        List<String> crowd = Collections.nCopies(21, other.raveId);
        assertTrue(result(listener -> MidaLor.giftsManager.sendGiftWithKeyToUsers("gold", crowd, listener)).startsWith("error"));
        assertEquals(2, pending("gifts"));
    }

    @Test
    public void receivedGiftsAreAcceptedOrRejectedAndRequestsGrantedOrIgnored() throws Exception {
        String me = MidaLor.getCurrentUser().getRaveId();
        // Other sends a gold and a life gift and asks for both, each addressed to the current
        // player through the raw API, so two gifts and two requests wait.
        for (String kind : new String[] {"gifts", "requests"}) {
            for (String key : new String[] {"gold", "life"}) {
                other.call("POST", "me/" + kind, new JSONObject().put("gift_type_key", key).put("users", new org.json.JSONArray().put(me)));
            }
        }
        // Received gifts are not in the local list until updateGifts fetches them.
        assertTrue(MidaLor.giftsManager.getGifts().isEmpty());
        assertNull(complete(MidaLor.giftsManager::updateGifts));
        assertNull(complete(MidaLor.giftsManager::updateGiftRequests));
        List<RaveGift> gifts = MidaLor.giftsManager.getGifts();
        List<RaveGiftRequest> requests = MidaLor.giftsManager.getGiftRequests();
        assertEquals(2, gifts.size());
        assertEquals(2, requests.size());
        assertEquals(gifts.get(1).getGiftId(), MidaLor.giftsManager.getGiftById(gifts.get(1).getGiftId()).getGiftId());

        GameRoutes game = server.getState().area(GameRoutes.class);
        // gifts.get(0) is the gold gift and gifts.get(1) the life gift, as the receivedGifts
        // counts below confirm: accepting gold credits it, rejecting life credits nothing.
        assertNull(complete(listener -> MidaLor.giftsManager.acceptGift(gifts.get(0), listener)));
        assertNull(complete(listener -> MidaLor.giftsManager.rejectGiftById(gifts.get(1).getGiftId(), listener)));
        assertEquals(1, game.receivedGifts(APP, me, "gold"));
        assertEquals(0, game.receivedGifts(APP, me, "life"));
        // Both gifts left the local cache without a refresh, so getGiftById no longer finds the
        // rejected one.
        assertTrue(MidaLor.giftsManager.getGifts().isEmpty());
        assertNull(MidaLor.giftsManager.getGiftById(gifts.get(1).getGiftId()));
        // Gone on the server too; accepting again fails.
        assertEquals(404, complete(listener -> MidaLor.giftsManager.acceptGift(gifts.get(0), listener)).getErrorCode());

        // Other holds no gifts yet, so the single gift counted at the end is the one sent on
        // granting.
        assertEquals(0, pending("gifts"));
        // Granting sends the asked-for gift back when the app says so.
        RaveSettings.set(RaveSettings.General.AutoSendGiftOnGrantedRequest, true);
        // The setting is on only around this grant, so ignoring the second request sends nothing
        // back.
        assertNull(complete(listener -> MidaLor.giftsManager.grantGiftRequest(requests.get(0), listener)));
        RaveSettings.set(RaveSettings.General.AutoSendGiftOnGrantedRequest, false);
        assertNull(complete(listener -> MidaLor.giftsManager.ignoreGiftRequestById(requests.get(1).getRequestId(), listener)));
        assertTrue(MidaLor.giftsManager.getGiftRequests().isEmpty());
        // A refresh confirms both requests are gone on the server, not just from the local list.
        assertNull(complete(MidaLor.giftsManager::updateGiftRequests));
        assertTrue(MidaLor.giftsManager.getGiftRequests().isEmpty());
        assertEquals(1, pending("gifts"));
    }

    @Test
    public void aGiftKeyAttachedToSharesIsFoundAndDetachedByExternalId() throws Exception {
        // Facebook carries one request id and Google+ two; each id maps to the key, so g-request2
        // finds it on its own.
        List<RaveSharingManager.RaveShareRequest> shares = Arrays.asList(
                new RaveSharingManager.RaveShareRequest("Facebook", Collections.singletonList("fb-request"), Arrays.asList("fb1", "fb2")),
                new RaveSharingManager.RaveShareRequest("Google+", Arrays.asList("g-request1", "g-request2"), Arrays.asList("g1", "g2")));
        assertNull(complete(listener -> MidaLor.giftsManager.attachGiftWithKey("life", shares, listener)));

        assertEquals("life", giftKey(listener -> MidaLor.giftsManager.fetchGiftKeyForExternalId("g-request2", "Google+", listener)));
        assertEquals("life", giftKey(listener -> MidaLor.giftsManager.detachGiftKeyForExternalId("fb-request", "Facebook", listener)));
        // Detaching removed the key for fb-request, so a second lookup fails with 404.
        assertEquals("error 404", giftKey(listener -> MidaLor.giftsManager.fetchGiftKeyForExternalId("fb-request", "Facebook", listener)));

        // With no connect plugin there is no share install, so no gift content and no error.
        AtomicReference<String> content = new AtomicReference<>();
        MidaLor.giftsManager.fetchGiftContentForShareInstall("Facebook", (key, requestId, error) -> content.set(key + " " + requestId + " " + error));
        // The callback has run before fetchGiftContentForShareInstall returns, which is why no
        // await precedes the assert.
        assertEquals("null null null", content.get());
    }

    @Test
    public void attachingAGiftKeyToNoSharesCompletesAtOnce() throws Exception {
        // An empty share list still calls back, and without an error.
        assertNull(complete(listener -> MidaLor.giftsManager.attachGiftWithKey("life", Collections.emptyList(), listener)));
    }

    @Test
    public void aGiftToExternalContactsReportsTheIdsItWentToPerNetwork() throws Exception {
        List<RaveContact> contacts = new ArrayList<>();
        contacts.add(RaveContactImpl.external("Facebook", "fb1", "Fay", null));
        contacts.add(RaveContactImpl.external("Google+", "g1", "Gus", null));
        AtomicReference<List<RaveGiftsManager.RaveContactGiftResult>> results = new AtomicReference<>();
        // Results come one per network in the order of the contacts, each listing the external ids
        // the gift went to.
        MidaLor.giftsManager.sendGiftWithKeyToContacts("gold", contacts, (list, error) -> results.set(list));
        MidaLorTestSupport.await(() -> results.get() != null);
        assertEquals("Facebook [fb1], Google+ [g1]", results.get().get(0).network + " " + results.get().get(0).userIds + ", "
                + results.get().get(1).network + " " + results.get().get(1).userIds);
    }

    private static String giftKey(Consumer<RaveGiftsManager.RaveGiftKeyListener> call) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // Yields the key, or "error " and the error code, e.g. "error 404" for a detached id.
        call.accept((key, error) -> result.set(error != null ? "error " + error.getErrorCode() : key));
        MidaLorTestSupport.await(() -> result.get() != null);
        return result.get();
    }
}
