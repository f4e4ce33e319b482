/*
 * Tests the app data keys manager against a fresh local server that each test starts and
 * initializes. A new install gets a key selected on the server, and clearing the local store then
 * yields a second key that conflicts with the first. From there the tests follow the observer's
 * reports, the current state, the available keys, other players' keys, offline reads and the key
 * format check. result turns each callback-style fetch into a returned value, awaitCall waits
 * until a given request has reached the server and been answered, and conflict builds the starting
 * state the tests share. tearDown removes the observer before forgetting the SDK.
 */
package co.midalor.sdk;

import static co.midalor.sdk.GameTestSupport.APP;
import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import co.midalor.sdk.core.OtherPlayer;
import co.midalor.sdk.core.RaveAppDataKeyUserPair;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.server.RaveServerStandIn;

import java.util.ArrayList;
import java.util.Arrays;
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
public class AppDataKeysTest {

    private RaveServerStandIn server;
    /** What the state observer was told, in order, as "selected unresolved". */
    private final List<String> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the SDK is pointed at whatever URL the
        // server ends up on.
        server = RaveServerStandIn.start(0);
        assertNull(MidaLorTestSupport.initialize(RuntimeEnvironment.getApplication(), server.getUrl()));
    }

    @After
    public void tearDown() throws Exception {
        MidaLor.appDataKeysManager.setStateObserver(null);
        server.stop();
        MidaLorTestSupport.forgetSdk();
    }

    private static <T> T result(Consumer<Consumer<T>> call) throws Exception {
        // Holds the value in a one-element array, so a null key or list still counts as having
        // arrived instead of leaving the wait running forever.
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.accept(value -> result.set(new Object[] {value}));
        MidaLorTestSupport.await(() -> result.get() != null);
        @SuppressWarnings("unchecked")
        T value = (T) result.get()[0];
        return value;
    }

    private static String selected() throws Exception {
        // An error is turned into the string "error", so a failing fetch fails the comparison
        // instead of passing as null.
        return result(done -> MidaLor.appDataKeysManager.fetchSelected((key, error) -> done.accept(error != null ? "error" : key)));
    }

    private static List<String> available() throws Exception {
        return result(done -> MidaLor.appDataKeysManager.fetchAvailable((keys, error) -> done.accept(keys)));
    }

    private void awaitCall(String call) throws InterruptedException {
        MidaLorTestSupport.await(() -> server.getCalls().contains(call));
        // Seeing the request in the log is not enough. The replies must also be handled before
        // later checks read the state that follows from them.
        MidaLorTestSupport.awaitReplies();
    }

    /**
     * The observer sees the new install's key made and selected on the server; after the local
     * store is lost a second key conflicts with it, both wait unresolved, and selecting one
     * resolves the conflict.
     * @return {first key, second key}
     */
    private String[] conflict() throws Exception {
        MidaLor.appDataKeysManager.setStateObserver((selected, unresolved) -> states.add(selected + " " + unresolved));
        // The install's first key is created in the background after initialization, so the test
        // waits for it to appear.
        MidaLorTestSupport.await(() -> MidaLor.appDataKeysManager.getLastSelectedKey() != null);
        String first = MidaLor.appDataKeysManager.getLastSelectedKey();
        awaitCall("PUT me/application/save_keys/" + first);
        assertEquals(first, selected());

        MidaLor.appDataKeysManager.clearCache();
        // clearCache drops the local keys. The status update that follows produces a second key,
        // which the server marks as unresolved alongside the first.
        assertNull(complete(((RaveCoreAppDataKeys) MidaLor.appDataKeysManager)::updateStatus));
        awaitCall("PUT me/application/save_keys/unresolve");
        List<String> unresolved = result(done -> MidaLor.appDataKeysManager.fetchUnresolved((keys, error) -> done.accept(keys)));
        assertEquals(2, unresolved.size());
        // The server lists the newer key first, so index 0 is the second key and index 1 is the
        // first.
        assertEquals(first, unresolved.get(1));
        return new String[] {first, unresolved.get(0)};
    }

    @Test
    public void theStateObserverFollowsTheKeysFromAConflictToItsResolution() throws Exception {
        String[] keys = conflict();
        assertNull(complete(listener -> MidaLor.appDataKeysManager.selectKey(keys[0], listener)));
        assertNull(complete(((RaveCoreAppDataKeys) MidaLor.appDataKeysManager)::updateStatus));
        // With keys A and B, the observer sees "null []" at the start, then "null [B, A]" while
        // both are unresolved, and finally "A []" once A is selected.
        assertEquals(Arrays.asList("null []", "null [" + keys[1] + ", " + keys[0] + "]", keys[0] + " []"), states);
        AtomicReference<String> current = new AtomicReference<>();
        MidaLor.appDataKeysManager.fetchCurrentState((selected, rejected, unresolved, error) -> current.set(selected + " " + rejected + " " + unresolved));
        MidaLorTestSupport.await(() -> current.get() != null);
        // The key that was not selected is now rejected rather than unresolved.
        assertEquals(keys[0] + " [" + keys[1] + "] []", current.get());

        assertEquals(Arrays.asList(keys[0], keys[1]), available());
        // Deactivating the second key removes it from the available list.
        assertNull(complete(listener -> MidaLor.appDataKeysManager.deactivateKey(keys[1], listener)));
        assertEquals(Arrays.asList(keys[0]), available());

        // Other players' selected keys, one by one and as a set.
        OtherPlayer other = new OtherPlayer(server.getUrl(), APP, "display_name", "Other", "username", "other");
        // Uses the 32 hex digit form the manager accepts, unlike the malformed ids that the last
        // test sees refused with code 700.
        String otherKey = "00112233445566778899aabbccddeeff";
        other.call("POST", "me/application/save_keys", new JSONObject().put("uuid", otherKey));
        other.call("PUT", "me/application/save_keys/" + otherKey, new JSONObject().put("selected", true));
        String me = MidaLor.getCurrentUser().getRaveId();
        assertEquals(otherKey, result(done -> MidaLor.appDataKeysManager.fetchUserKey(other.raveId, (key, error) -> done.accept(key))));
        // Pairs come back in the order of the requested ids: the own user first, then the other
        // player.
        List<RaveAppDataKeyUserPair> pairs = result(done -> MidaLor.appDataKeysManager.fetchUserKeySet(Arrays.asList(me, other.raveId),
                (list, error) -> done.accept(list)));
        assertEquals(2, pairs.size());
        assertEquals(keys[0], pairs.get(0).appDataKeyUuid);
        assertEquals(other.raveId, pairs.get(1).userUuid);

        assertNull(complete(listener -> MidaLor.contactsManager.addContactsByUsername(Arrays.asList("other"), listener)));
        assertNull(complete(MidaLor.contactsManager::updateAll));
        // Waits for the contact list to hold only the other player, so the contacts' key set has
        // exactly one pair.
        MidaLorTestSupport.await(() -> MidaLor.contactsManager.getAll().size() == 1);
        pairs = result(done -> MidaLor.appDataKeysManager.fetchUserKeySetForContacts((list, error) -> done.accept(list)));
        assertEquals(otherKey, pairs.get(0).appDataKeyUuid);
        assertEquals(1, pairs.size());
    }

    @Test
    public void offlineTheKeysComeFromTheStoreWithTheLastSelectedKey() throws Exception {
        String[] keys = conflict();
        assertNull(complete(listener -> MidaLor.appDataKeysManager.selectKey(keys[0], listener)));
        assertNull(complete(listener -> MidaLor.appDataKeysManager.selectKey(keys[1], listener)));

        Context context = RuntimeEnvironment.getApplication();
        // The network is removed after the second key was selected, so the answers below come from
        // the local store.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(keys[1], selected());
        assertEquals(keys[1], MidaLor.appDataKeysManager.getLastSelectedKey());
        assertEquals(2, available().size());
    }

    @Test
    public void aKeyTheServerRejectedWhileNoneIsSelectedIsSelectedAgain() throws Exception {
        String[] keys = conflict();
        assertNull(complete(listener -> MidaLor.appDataKeysManager.selectKey(keys[0], listener)));
        // Meanwhile another session of the player selects the other key, then deactivates it.
        OtherPlayer mine = OtherPlayer.sessionOf(server.getUrl(), APP, MidaLor.getCurrentUser().getRaveId(), MidaLor.getDeviceId());
        mine.call("PUT", "me/application/save_keys/" + keys[1], new JSONObject().put("selected", true));
        mine.call("DELETE", "me/application/save_keys/" + keys[1], null);
        JSONObject state = mine.call("GET", "me/application/save_keys", null);
        // After that session deactivates the second key, nothing is selected and the first key
        // counts as rejected.
        assertTrue(state.isNull("selected"));
        assertEquals(keys[0], state.getJSONArray("rejected").getString(0));

        String select = "PUT me/application/save_keys/" + keys[0];
        // Counts the earlier selects of the first key, so the wait below needs a new select
        // request caused by the update.
        long selects = server.getCalls().stream().filter(select::equals).count();
        assertNull(complete(((RaveCoreAppDataKeys) MidaLor.appDataKeysManager)::updateStatus));
        MidaLorTestSupport.await(() -> server.getCalls().stream().filter(select::equals).count() > selects);
        MidaLorTestSupport.awaitReplies();
        // Read through the other session, this shows that the SDK selected the rejected key again
        // on the server.
        assertEquals(keys[0], mine.call("GET", "me/application/save_keys", null).getString("selected"));
        assertEquals(keys[0], selected());
    }

    @Test
    public void aSecondObserverIsToldTheUnchangedStateToo() throws Exception {
        MidaLor.appDataKeysManager.setStateObserver((selected, unresolved) -> states.add(selected + " " + unresolved));
        MidaLorTestSupport.await(() -> MidaLor.appDataKeysManager.getLastSelectedKey() != null);
        String key = MidaLor.appDataKeysManager.getLastSelectedKey();
        awaitCall("PUT me/application/save_keys/" + key);
        assertNull(complete(((RaveCoreAppDataKeys) MidaLor.appDataKeysManager)::updateStatus));
        // The first observer's most recent report holds the key with no unresolved keys.
        assertEquals(key + " []", states.get(states.size() - 1));

        List<String> second = new ArrayList<>();
        MidaLor.appDataKeysManager.setStateObserver((selected, unresolved) -> second.add(selected + " " + unresolved));
        assertNull(complete(((RaveCoreAppDataKeys) MidaLor.appDataKeysManager)::updateStatus));
        // The new observer gets exactly one report from an update in which nothing changed.
        assertEquals(Arrays.asList(key + " []"), second);
    }

    @Test
    public void keysOfAnotherFormAreRefusedBeforeAnyCall() throws Exception {
        RaveException error = complete(listener -> MidaLor.appDataKeysManager.selectKey("not-a-key", listener));
        // Both a select and a user fetch with a malformed id report error code 700.
        assertEquals(700, error.getErrorCode());
        RaveException keyError = result(done -> MidaLor.appDataKeysManager.fetchUserKey("x", (key, e) -> done.accept(e)));
        assertEquals(700, keyError.getErrorCode());
    }
}
