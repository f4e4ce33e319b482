/*
 * Exercises user lookups, blocking, reporting, custom metadata and access tokens through RaveUsers
 * and MidaLor.usersManager on a started SDK. Before each test an email account for eve is signed
 * up and her Rave ID is looked up. Each asynchronous call fills a Reply through its listener, and
 * await blocks until that has happened, so the tests read value or error in order.
 * ThirdPartySource is cleared after each test because one test sets it.
 */
package co.midalor.sdk;

import static co.midalor.sdk.AccountTestSupport.code;
import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.midalor.sdk.AccountTestSupport.Reply;
import co.midalor.sdk.core.OtherPlayer;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.server.AccountRoutes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtherUsersTest extends StartedSdkTest {

    /**
     * Eve's Rave ID, set in signUpEve and used as the known other user in every test.
     */
    private String eveId;

    @Before
    public void signUpEve() throws Exception {
        assertNull(complete(l -> MidaLor.authenticationManager.signUpWithEmail("eve@example.com", "secret1", l)));
        eveId = fetch(RaveUserReference.byEmail("eve@example.com")).value.getRaveId();
    }

    @After
    public void forgetThirdPartySource() {
        // Reset to null so the "partner" source set in lookUpOtherUsersAndAccounts does not reach
        // the next test.
        RaveSettings.set(RaveSettings.General.ThirdPartySource, null);
    }

    @Test
    public void lookUpOtherUsersAndAccounts() throws Exception {
        Reply<RaveUser> byId = fetch(RaveUserReference.byRaveId(eveId));
        assertEquals("eve", byId.value.getDisplayName());
        // An unknown email gives a null user with no error.
        assertNull(fetch(RaveUserReference.byEmail("nobody@example.com")).value);
        // By contrast, an unknown Rave ID gives an error whose code is 404.
        assertEquals(404, code(fetch(RaveUserReference.byRaveId("0123456789abcdef0123456789abcdef")).error));

        Reply<List<RaveUser>> random = new Reply<>();
        RaveUsers.fetchRandomUsersForApplication(random::set);
        // The random users include eve, but the assertion below requires that the current user is
        // not among them.
        List<String> ids = random.await().value.stream().map(RaveUser::getRaveId).collect(Collectors.toList());
        assertTrue(ids.contains(eveId));
        assertFalse(ids.contains(RaveUsers.getCurrent().getRaveId()));

        Reply<List<String>> identities = new Reply<>();
        RaveUsers.fetchIdentities(identities::set);
        assertTrue(identities.await().value.contains(RaveUsers.getCurrent().getRaveId()));

        Reply<Boolean> exists = new Reply<>();
        // The callback gets found, hasPassword and an error; the Reply keeps only found and the
        // error.
        RaveUsers.checkAccountExists("eve@example.com", (found, hasPassword, e) -> exists.set(found, e));
        assertTrue(exists.await().value);
        Reply<Boolean> missing = new Reply<>();
        RaveUsers.checkAccountExists("nobody@example.com", (found, hasPassword, e) -> missing.set(found, e));
        assertFalse(missing.await().value);
        // Creates a player with username finn for this application, so the check below succeeds by
        // username and not only by email.
        new OtherPlayer(server.getUrl(), RaveSettings.get(RaveSettings.General.ApplicationID), "username", "finn");
        Reply<Boolean> byUsername = new Reply<>();
        RaveUsers.checkAccountExists("finn", (found, hasPassword, e) -> byUsername.set(found, e));
        assertTrue(byUsername.await().value);

        RaveSettings.set(RaveSettings.General.ThirdPartySource, "partner");
        Reply<Boolean> withPassword = new Reply<>();
        // The Reply is true only when the account exists and has a password; eve signed up with
        // one.
        RaveUsers.checkThirdPartyAccountExists("eve@example.com", (found, hasPassword, e) -> withPassword.set(found && hasPassword, e));
        assertTrue(withPassword.await().value);
    }

    @Test
    public void blockUnblockReportAndCustomMetadata() throws Exception {
        // Blocking by an email reference; the blocked list then starts with eve's Rave ID.
        assertNull(complete(l -> RaveUsers.blockUser(RaveUserReference.byEmail("eve@example.com"), l)));
        assertEquals(eveId, blocked().get(0));
        // Blocking an email that matches no account reports an error.
        assertNotNull(complete(l -> RaveUsers.blockUser(RaveUserReference.byEmail("nobody@example.com"), l)));
        assertNull(complete(l -> RaveUsers.unblockUser(eveId, l)));
        assertTrue(blocked().isEmpty());
        // Unblocking a user who is no longer blocked gives 404.
        assertEquals(404, code(complete(l -> RaveUsers.unblockUser(eveId, l))));

        assertNull(complete(l -> RaveUsers.reportUser(eveId, "cheating", l)));
        // Read straight from the server's state: the first stored report holds the reported user
        // and the reason.
        JSONObject report = server.getState().area(AccountRoutes.class).reports(server.getState()).get(0);
        assertEquals(eveId, report.getString("user"));
        assertEquals("cheating", report.getString("reason"));

        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("level", "7");
        metadata.put("hat", "red");
        assertEquals(metadata, setThenFetchMetadata(metadata));
        // The given keys override the stored ones; the others stay
        HashMap<String, String> changes = new HashMap<>();
        changes.put("hat", "green");
        changes.put("mood", "calm");
        // Worked example: after {level 7, hat red} comes {hat green, mood calm}, so level stays 7,
        // hat becomes green and mood is added.
        assertEquals(Map.of("level", "7", "hat", "green", "mood", "calm"), setThenFetchMetadata(changes));
    }

    @Test
    public void accessTokenIsKeptUntilItIsAboutToExpire() throws Exception {
        Reply<String> first = new Reply<>();
        RaveUsers.fetchAccessToken(first::set);
        // The first fetch returns a token.
        String token = first.await().value;
        assertNotNull(token);

        Reply<String> again = new Reply<>();
        RaveUsers.fetchAccessToken(again::set);
        assertEquals(token, again.await().value);
        // The server was asked about that token, yet the same token came back, so the client kept
        // it.
        assertTrue(server.getCalls().contains("GET me/token/" + token));

        // A day later than the token's last day: the client asks for a new one.
        RuntimeEnvironment.getApplication().getSharedPreferences("RaveAccessTokenManager", Context.MODE_PRIVATE).edit()
                .putLong("RaveAccessTokenManager.AccessTokenExpire", System.currentTimeMillis()).commit();
        // The write above uses commit rather than apply, so it is on disk before this fetch reads
        // the expiry.
        Reply<String> renewed = new Reply<>();
        RaveUsers.fetchAccessToken(renewed::set);
        assertNotEquals(token, renewed.await().value);
    }

    /**
     * Starts fetchUser with the Reply as its listener and blocks until the Reply holds a user or
     * an error.
     */
    private static Reply<RaveUser> fetch(RaveUserReference reference) throws Exception {
        Reply<RaveUser> reply = new Reply<>();
        RaveUsers.fetchUser(reference, reply::set);
        return reply.await();
    }

    /**
     * Sets the given keys, fails the test on any error, then fetches the whole stored map, so
     * callers compare against the merged result.
     */
    private static Map<String, String> setThenFetchMetadata(HashMap<String, String> metadata) throws Exception {
        assertNull(complete(l -> MidaLor.usersManager.setCustomMetadata(metadata, l)));
        Reply<HashMap<String, String>> read = new Reply<>();
        MidaLor.usersManager.fetchCustomMetadata(read::set);
        return read.await().value;
    }

    /**
     * Returns the blocked users' Rave IDs in the order the fetch returned them.
     */
    private static List<String> blocked() throws Exception {
        Reply<List<RaveUser>> reply = new Reply<>();
        RaveUsers.fetchBlockedUsers(reply::set);
        return reply.await().value.stream().map(RaveUser::getRaveId).collect(Collectors.toList());
    }
}
