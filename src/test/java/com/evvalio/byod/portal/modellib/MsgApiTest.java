package com.evvalio.byod.portal.modellib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The message centre's system conversations, built from the notifications kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsgApiTest {
    private Context context;
    private List<AwsConversation> conversations;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field field = AwsClient.class.getDeclaredField("mContext");
        field.setAccessible(true);
        field.set(AwsClient.getInstance(), context);
        PreferenceHelper.setDomain(context, "http://portal.test");
        User user = new User();
        user.setUid("u1");
        PortalEnv.getInstance().setUser(user);
    }

    private void store(String id, String appId, long time, int status) {
        MessageModel model = new MessageModel();
        model.setId(id);
        model.setAppId(appId);
        model.setAppName("App " + appId);
        model.setMsgTitle("title " + id);
        model.setMsgContent("{\"notifyContent\":\"text " + id + "\"}");
        model.setMsgType(1);
        model.setMsgStatus(status);
        model.setMsgTime(new Date(time));
        MessageDao.getInstance(context).insertMessage(model);
    }

    @Test
    public void oneConversationPerAppNewestFirstShowingItsUnreadNotification() throws Exception {
        store("1", "A", 1000, 2);
        store("2", "A", 2000, 1);
        store("3", "B", 3000, 2);
        store("4", "B", 500, 2);

        MsgApi.getAwsConversationsSystem(new AwsClient.ResultCallback<List<AwsConversation>>() {
            @Override
            public void onSuccess(List<AwsConversation> result) {
                conversations = result;
            }

            @Override
            public void onError(AslpError error) {
            }
        }, true);
        long deadline = System.currentTimeMillis() + 10000;
        while (conversations == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(conversations);
        assertEquals(2, conversations.size());
        assertEquals("B", conversations.get(0).getAwsConversationId());
        assertEquals(3000, conversations.get(0).getLastTime());
        assertEquals(2, conversations.get(0).getUnreadCount());
        assertEquals("A", conversations.get(1).getAwsConversationId());
        // A's newest unread notification stands for it, not its newer read one.
        assertEquals(1000, conversations.get(1).getLastTime());
        assertEquals("text 1", conversations.get(1).getContent());
        assertEquals(1, MsgApi.getAwsAppUnreadCount("A"));
    }
}
