/*
 * Walks from the signed-in home screen into a private chat with bob, then the chat's details, then
 * the partner's card opened from the details header, and checks the card's contents and its
 * message button. Each screen is opened from the intent the previous one started, so the steps
 * only work in this order. The card's result is handed back to the details screen by hand, and the
 * test checks that this result makes the details screen finish.
 */
package com.evvalio.byod.portal.modelkit.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat partner's card, from a private chat's details (ActivityPrivateChatDetail). */
@RunWith(RobolectricTestRunner.class)
public class ContactOnlineActivityTest extends PortalCase {

    @Test
    public void thePartnersCardShowsThemAndItsMessageButtonLeadsBackToTheChat() {
        Activity home = Host.homePastPrompt(server, "alice", "alice123");
        AwsClient.startAwsConversation(home, "bob", "Bob Li", AwsConversationType.RONG_CONVERSION_PRIVATE);
        // The chat is started by an intent that names no class; resolved turns it into an explicit
        // one so that Host can open the chat screen.
        Activity chat = Host.open(resolved(Host.nextStarted(home)));
        Host.click(chat, R.id.screens_action);
        Activity detail = Host.open(Host.nextStarted(chat));
        Host.waitUntil("bob's profile", () -> Host.texts(detail).contains("Bob Li"));
        Host.click(detail, R.id.friend_header);
        // Kept so that the card's result can later be delivered to the details screen against this
        // same request.
        Intent intent = Host.nextStarted(detail);
        Activity card = Host.open(intent);
        assertEquals(ContactOnlineActivity.class, card.getClass());

        // The card fills in after loading, so the test waits for one detail before checking the
        // name and number at once.
        Host.waitUntil("bob's details", () -> Host.texts(card).contains("bob@evvalio.test"));
        assertTrue(Host.texts(card).toString(), Host.texts(card).contains("Bob Li"));
        assertTrue(Host.texts(card).toString(), Host.texts(card).contains("13800000002"));

        Host.click(card, R.id.contact_message);
        assertTrue(card.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the card's
        // result code and data are given to the details screen here.
        shadowOf(detail).receiveResult(intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Host.idle();
        assertTrue("the details close onto the chat", detail.isFinishing());
    }

    private static Intent resolved(Intent intent) {
        // Asks the package manager which activity the manifest's filters give the intent, then
        // copies the intent with that class set on it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }
}
