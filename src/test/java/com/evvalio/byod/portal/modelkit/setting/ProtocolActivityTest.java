package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evvalio.byod.portal.ActivityHome;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user agreement, reached from the login screen's link. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest extends PortalCase {

    @Test
    public void acceptingTheAgreementIsStoredAndLogsIn() {
        Activity login = Host.launch(a -> { });
        Host.setServer(login, server.getUrl(), a -> { });
        Host.type(login, R.id.txtAccount, "alice");
        Host.type(login, R.id.txtPwd, "alice123");

        TextView link = login.findViewById(R.id.protocol_text);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent intent = Host.nextStarted(login, ProtocolActivity.class);
        Activity protocol = Host.open(intent);
        Host.click(protocol, R.id.protocol_accept);

        assertTrue(protocol.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        shadowOf(login).receiveResult(intent, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
        Host.nextStarted(login, ActivityHome.class);
        assertTrue(PreferenceHelper.isProtocolAccpet(login));
    }
}
