/*
 * Drives the group rename screen against the stub portal server. Each test opens g1's settings as
 * alice, taps the name row and works the edit screen that row starts. A good name is checked
 * twice: on the settings label, once the edit screen's result is handed back, and on the name the
 * server returns. A refused name leaves the edit screen open with a toast. The helpers block on
 * async callbacks by setting one-element arrays that Host.waitUntil polls.
 */
package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Renaming a group from its settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupEditNameActivityTest extends PortalCase {

    /**
     * Settings of group g1 as alice, loaded by the shared helper in GroupMembersTest.
     */
    private Activity groupSettings() {
        return GroupMembersTest.groupSettings(server, "alice", "alice123");
    }

    @Test
    public void renamesTheGroup() {
        Activity settings = groupSettings();
        Host.click(settings, R.id.group_name_lay);
        // The intent settings asked to start is kept, because it is needed again to pair the edit
        // screen's result with it.
        Intent intent = Host.nextStarted(settings);
        Activity edit = Host.open(intent);
        Host.type(edit, R.id.screens_edit1, "Platform team");
        Host.click(edit, R.id.screens_ok);
        // Saving is asynchronous, so the test waits for the edit screen to finish instead of
        // asserting right after the click.
        Host.waitUntil("the rename", edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not route a finished screen's result back on its own. receiveResult
        // hands the code and intent to settings, and that is what makes group_name_text show the
        // new name.
        shadowOf(settings).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Host.idle();
        assertEquals("Platform team", ((TextView) settings.findViewById(R.id.group_name_text)).getText().toString());
        // The server is read separately, so a label that changed only on screen would still fail
        // the test.
        assertEquals("Platform team", serverGroupName("g1"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        Activity settings = groupSettings();
        Host.click(settings, R.id.group_name_lay);
        Activity edit = Host.open(Host.nextStarted(settings));
        // Two spaces count as an empty name, the same as typing nothing.
        Host.type(edit, R.id.screens_edit1, "  ");
        Host.click(edit, R.id.screens_ok);

        // A refused name keeps the edit screen open and sends nothing, so the server still holds
        // the seeded name Engineering chat.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.screens_group_name_empty), Host.toast());
        assertEquals("Engineering chat", serverGroupName("g1"));
    }

    @Test
    public void aRefusalFromTheServerIsShown() {
        Activity settings = groupSettings();
        Host.click(settings, R.id.group_name_lay);
        Activity edit = Host.open(Host.nextStarted(settings));
        // The group is deleted after the editor opens but before saving, so the rename request
        // reaches a server that no longer has g1.
        dismissOnTheServer("g1");
        Host.type(edit, R.id.screens_edit1, "Platform team");
        Host.click(edit, R.id.screens_ok);
        // The toast only appears once the server answers, so the test waits for it instead of
        // reading it at once.
        Host.waitUntil("the server's answer", () -> Host.toast() != null);

        assertEquals("no group g1", Host.toast());
        assertFalse(edit.isFinishing());
    }

    /** The group dismissed meanwhile (as its owner does on another device). */
    private static void dismissOnTheServer(String id) {
        // A one-element array is the flag the anonymous callback can set, since captured locals
        // must be effectively final.
        boolean[] done = {false};
        RequestHelper.deleteGroup(id, new AslpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            // Any refusal or error from the deletion throws an AssertionError from inside the
            // callback.
            @Override
            public void onFailer(int code, String failerMsg) {
                throw new AssertionError(failerMsg);
            }

            @Override
            public void onError(com.evvalio.apps.tools.aslp.AslpError error) {
                throw new AssertionError(error);
            }

            @Override
            public void onUpdateLoadProgressChanged(int value) {
            }

            @Override
            public void onCancelled() {
            }
        });
        // deleteGroup answers asynchronously; returning before done is set would let the rename
        // race the deletion.
        Host.waitUntil("the group dismissed", () -> done[0]);
        // Clears the toasts raised so far, so the later wait on Host.toast() ends only on the
        // rename's answer and not on an older toast.
        ShadowToast.reset();
    }

    /** The group's name as the server now hands it to the app. */
    private static String serverGroupName(String id) {
        // Reads the group list through the app's own client, so the name is the one the server
        // serves to the app.
        List<GroupModel> groups = new ArrayList<>();
        boolean[] done = {false};
        AwsClient.getMyGroupList(new AwsClient.ResultCallback<List<GroupModel>>() {
            @Override
            public void onSuccess(List<GroupModel> result) {
                groups.addAll(result);
                done[0] = true;
            }

            @Override
            public void onError(AslpError error) {
                throw new AssertionError(error);
            }
        });
        Host.waitUntil("the groups", () -> done[0]);
        // Looks the group up by id; if alice's list has no such group, as after a deletion, it
        // fails with no group and the id.
        for (GroupModel g : groups) {
            if (g.getId().equals(id)) {
                return g.getGroupName();
            }
        }
        throw new AssertionError("no group " + id);
    }
}
