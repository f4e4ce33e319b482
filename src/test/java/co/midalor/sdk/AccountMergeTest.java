/*
 * Checks the merge policy when an account connects to a provider that already belongs to another
 * account. The SDK is started by ConnectTestSupport for one social provider. One account is
 * created by signing in with that provider and another by email, and then the provider is
 * connected while the email account is signed in. The policy records the user it is offered and
 * answers from a flag that can change, so the same conflict is refused once and accepted once.
 */
package co.midalor.sdk;

import static co.midalor.sdk.internal.plugin.ConnectTestSupport.complete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountMergeTest {

    /**
     * Assigned inside the test because start needs the provider name. tearDown stops it.
     */
    private ConnectTestSupport sdk;

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void aConflictingConnectMergesIntoTheOtherAccountWhenTheMergePolicySaysSo() throws Exception {
        sdk = ConnectTestSupport.start("Facebook");
        sdk.signInToFacebook("fb-7", "Ida");
        assertNull(complete(l -> MidaLor.loginWith("Facebook", l)));
        String idaId = MidaLor.getCurrentUser().getRaveId();

        assertNull(complete(MidaLor::logOut));
        assertNull(complete(l -> MidaLor.authenticationManager.signUpWithEmail("hal@example.com", "secret1", l)));
        assertNull(complete(l -> MidaLor.authenticationManager.signInWithEmail("hal@example.com", "secret1", l)));
        String halId = MidaLor.getCurrentUser().getRaveId();

        List<RaveMergeUser> asked = new ArrayList<>();
        // A one-element array lets the policy lambda see the flag change between the two connects.
        boolean[] merge = {false};
        MidaLor.authenticationManager.setMergePolicy((user, decision) -> {
            asked.add(user);
            decision.mergeDecision(merge[0]);
        });
        sdk.signInToFacebook("fb-7", "Ida");
        // A refused merge makes the connect report an error and leaves the email account signed
        // in. The offered user is the provider's account.
        assertNotNull(complete(l -> MidaLor.authenticationManager.connectTo("Facebook", l)));
        assertEquals(idaId, asked.get(0).getRaveId());
        assertEquals(halId, MidaLor.getCurrentUser().getRaveId());

        merge[0] = true;
        sdk.signInToFacebook("fb-7", "Ida");
        assertNull(complete(l -> MidaLor.authenticationManager.connectTo("Facebook", l)));
        // The second connect asked the policy again, and accepting it switched the signed-in user
        // to the provider's account.
        assertEquals(2, asked.size());
        assertEquals(idaId, MidaLor.getCurrentUser().getRaveId());
        assertTrue(MidaLor.isAuthenticated());
        // After the merge the email account's id is gone on the server, so updating it answers
        // 404.
        assertEquals(404, AccountTestSupport.code(complete(l -> MidaLor.usersManager.updateUserById(halId, l))));
    }
}
