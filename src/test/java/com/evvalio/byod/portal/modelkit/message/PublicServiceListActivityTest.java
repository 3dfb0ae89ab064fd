/*
 * Tests the public services screen reached from the first entry of the contacts tab. One test
 * follows Company News through the IM client and then taps its row, which should open the chat
 * screen for that service. The other test switches the screen to the services that can be followed
 * and taps a row, which should open the service's info screen. Both tests start from the same
 * helper, which logs alice in and taps the entry. They use the server inherited from PortalCase.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modellib.model.PublicServiceBean;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The public services, reached from the contacts tab: the ones the user follows open their chat,
 * the ones open to follow their info screen. The server offers one, Company News, open to all.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicServiceListActivityTest extends PortalCase {

    /**
     * Follows the service before opening the screen, so the list only needs to show the followed
     * services and not the ones open to follow.
     */
    @Test
    public void aFollowedServiceOpensItsChat() {
        Activity home = Screens.home(server);
        // alice follows Company News, as its info screen's follow button does
        Host.waitUntil("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // The callback's onError throws an AssertionError carrying the error code, so a refused
        // follow is not silently ignored.
        RongIM.getInstance().subscribePublicService(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, "ps-news",
                new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        throw new AssertionError(errorCode);
                    }
                });
        Activity services = openServices(home);
        RecyclerView list = services.findViewById(R.id.screens_recycler);
        Host.waitUntil("the followed service", () -> Screens.shows(services, list, "Company News"));

        // The row is laid out at this point, because the wait above ran Screens.shows, so child 0
        // exists. The click is made on the row's service_rel view, since that view carries the
        // click listener.
        assertTrue(list.getChildAt(0).findViewById(R.id.service_rel).performClick());
        Intent chat = Host.nextStarted(services);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Opens the chat through a view URI rather than an explicit class: the path names the
        // conversation type and the query names the service's id.
        assertEquals("/conversation/app_public_service", chat.getData().getPath());
        assertEquals("ps-news", chat.getData().getQueryParameter("targetId"));
        // Resolves the URI through the package manager to prove that the manifest routes it to
        // ConversationActivity.
        assertEquals(ConversationActivity.class.getName(),
                services.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
    }

    @Test
    public void theServicesOpenToFollowOpenTheirInfo() {
        Activity services = openServices(Screens.home(server));
        // The action button switches the list to the services that can be followed; after the tap
        // the screen shows the screens_public_service_mine text.
        Host.click(services, R.id.screens_action);
        assertTrue(Host.texts(services).contains(services.getString(R.string.screens_public_service_mine)));
        RecyclerView list = services.findViewById(R.id.screens_recycler);
        Host.waitUntil("the open service", () -> Screens.shows(services, list, "News from HR"));

        assertTrue(list.getChildAt(0).findViewById(R.id.service_rel).performClick());
        Intent info = Host.nextStarted(services);
        // The info screen is started by class, with the service's id and display name passed as
        // extras.
        assertEquals(PublicServiceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("ps-news", info.getStringExtra("targetId"));
        assertEquals("Company News", info.getStringExtra("nameStr"));
    }

    /** Taps the public services entry of the contacts tab; the screen it starts, opened. */
    private static Activity openServices(Activity home) {
        Host.click(home, R.id.action_contact);
        ListView contacts = home.findViewById(R.id.list_company_department);
        // Polls until the contacts adapter holds at least one item, because the list fills in
        // asynchronously after the tab is tapped.
        Host.waitUntil("the public services entry", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        assertTrue(contacts.getAdapter().getItem(0) instanceof PublicServiceBean);
        // Clicks the item with a null view and id 0; the list only needs the position to dispatch
        // the click.
        contacts.performItemClick(null, 0, 0);
        // The intent the contacts tab started is checked to name PublicServiceListActivity and is
        // then opened.
        return Screens.open(Host.nextStarted(home), PublicServiceListActivity.class);
    }

}
