/*
 * Tests the contacts manager on a started SDK from SocialJobTest, using its server and player
 * helpers. Contacts are added by username and by email, read back as a whole and filtered by
 * application, and then deleted. External contacts and invites fail when no provider is
 * registered. names turns a contact list into a sorted set of display names, so comparisons ignore
 * order and duplicates.
 */
package co.midalor.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.MidaLorTestSupport;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveContactsManagerImpl;
import co.midalor.sdk.internal.plugin.ConnectTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class ContactsTest extends SocialJobTest {

    /**
     * Dora belongs to this second application, so filtering by application separates her from Bob
     * and Cleo.
     */
    private static final String OTHER_APP = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

    /**
     * A TreeSet sorts the names and drops duplicates, so equal sets compare equal whatever order
     * the contacts come in.
     */
    private static Set<String> names(List<RaveContact> contacts) {
        Set<String> names = new TreeSet<>();
        for (RaveContact contact : contacts) {
            names.add(contact.getUser().getDisplayName());
        }
        return names;
    }

    @Test
    public void contactsAddedByUsernameAndEmailAreReadByApplication() throws Exception {
        // Bob and Cleo are created for this application and Dora for OTHER_APP; Bob's player is
        // kept for its raveId.
        OtherPlayer bob = player("display_name", "Bob", "username", "bob");
        player("display_name", "Cleo", "email", "cleo@example.com");
        new OtherPlayer(server.getUrl(), OTHER_APP, "display_name", "Dora", "username", "dora");
        RaveContactsManager contacts = MidaLor.contactsManager;

        // "nobody" matches no user, yet the call still succeeds; only Bob, Cleo and Dora show up
        // below.
        assertNull(ConnectTestSupport.complete(l -> contacts.addContactsByUsername(List.of("bob", "dora", "nobody"), l)));
        assertNull(ConnectTestSupport.complete(l -> contacts.addPhoneBookContactsByEmail(List.of("cleo@example.com"), l)));
        // The listener sees the stored contacts
        List<Set<String>> seen = new ArrayList<>();
        // The listener reads getAll inside the callback, so seen holds the stored list as it was
        // just after updateAll.
        contacts.updateAll(e -> seen.add(names(contacts.getAll())));
        MidaLorTestSupport.await(() -> !seen.isEmpty());
        assertEquals(Set.of("Bob", "Cleo", "Dora"), seen.get(0));
        // Cast because getContactByRaveId is declared on the implementation class.
        RaveContact byId = ((RaveContactsManagerImpl) contacts).getContactByRaveId(bob.raveId);
        assertEquals("bob", byId.getUser().getUsername());

        assertNull(ConnectTestSupport.complete(contacts::updateAllUsingThisApplication));
        // Only Bob and Cleo use this application; Dora uses OTHER_APP.
        assertEquals(Set.of("Bob", "Cleo"), names(contacts.getAllUsingThisApplication()));
        assertNull(ConnectTestSupport.complete(l -> contacts.updateAllUsingApplication(OTHER_APP, l)));
        assertEquals(Set.of("Dora"), names(contacts.getAllUsingApplication(OTHER_APP)));
        assertNull(ConnectTestSupport.complete(contacts::updateFacebook));
        assertEquals(0, contacts.getFacebook().size());

        assertNull(ConnectTestSupport.complete(l -> contacts.deleteContact(bob.raveId, l)));
        // The delete removes Bob from the local list at once, before any refresh.
        assertEquals(Set.of("Cleo", "Dora"), names(contacts.getAll()));
        assertNull(ConnectTestSupport.complete(contacts::updateAll));
        // After the refresh, the test waits until two contacts remain, showing the server dropped
        // Bob too.
        MidaLorTestSupport.await(() -> contacts.getAll().size() == 2);
        // A second delete of the same contact gives 404.
        assertEquals(404, ConnectTestSupport.complete(l -> contacts.deleteContact(bob.raveId, l)).getErrorCode());
    }

    @Test
    public void externalContactsAndInvitesNeedARegisteredPlugin() throws Exception {
        RaveContactsManager contacts = MidaLor.contactsManager;
        List<Object> results = new ArrayList<>();
        // results receives the list when there is no error and the error otherwise; with no
        // provider registered, fetching from all yields an empty list.
        contacts.fetchExternalFromAll(RaveContactsManager.RaveContactsFilter.INCLUDE_ALL, (list, e) -> results.add(e == null ? list : e));
        // Naming a single provider that is not registered reports an error instead.
        contacts.fetchExternalFrom("Facebook", RaveContactsManager.RaveContactsFilter.INCLUDE_ALL, (list, e) -> results.add(e));
        MidaLorTestSupport.await(() -> results.size() == 2);
        assertEquals(List.of(), results.get(0));
        assertNotNull(results.get(1));

        RaveContact phoneBookContact = contacts.createContactInstance("Ann", "Lee", "ann@example.com", "555 0100");
        RaveException error = ConnectTestSupport.complete(l -> contacts.inviteToAppVia("Phonebook", List.of(phoneBookContact), "Play with me", l));
        // An invite through an unregistered provider fails with a message that names the provider.
        assertEquals("Provider [Phonebook] not available", error.getMessage());
    }
}
