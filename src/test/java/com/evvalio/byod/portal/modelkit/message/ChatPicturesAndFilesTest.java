package com.evvalio.byod.portal.modelkit.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.stubs.portalserver.PortalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;

/** A private chat's details: the pictures and the files sent in it. */
@RunWith(RobolectricTestRunner.class)
public class ChatPicturesAndFilesTest {

    /** An 8x8 PNG of one colour. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQm/8YK2IYWhIAceBoAYptY58AAAAASUVORK5CYII=");

    private PortalServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.device();
        home = Host.homePastPrompt(server, "alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static File write(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Sends as the chat's picture and file buttons do, through the kit. */
    private static void send(MessageContent content) {
        boolean[] sent = {false};
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "bob", content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        sent[0] = true;
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        throw new AssertionError(errorCode);
                    }
                });
        Host.waitUntil("the message sent", () -> sent[0]);
    }

    /** The chat with bob, its details from the toolbar, then the row that lists its records. */
    private Activity records(int row) {
        AwsClient.startAwsConversation(home, "bob", "Bob Li", AwsConversationType.RONG_CONVERSION_PRIVATE);
        Activity chat = Host.open(ConversationActivityTest.resolved(Host.nextStarted(home)));
        Host.click(chat, R.id.screens_action);
        Activity detail = Host.open(Host.nextStarted(chat));
        Host.click(detail, row);
        return Host.open(Host.nextStarted(detail));
    }

    @Test
    public void showsTheChatsPictures() throws IOException {
        File picture = write("beach.png", PNG);
        File thumb = write("beach_thumb.png", PNG);
        send(ImageMessage.obtain(Uri.fromFile(thumb), Uri.fromFile(picture)));
        send(io.rong.message.TextMessage.obtain("nice"));

        Activity pictures = records(R.id.ac_ll_images_messages);
        GridView grid = pictures.findViewById(R.id.screens_grid);
        Host.waitUntil("the pictures", () -> grid.getAdapter().getCount() == 1);
        ImageView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.screens_row_icon);
        Host.waitUntil("the thumbnail loaded", () -> cell.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void listsAndOpensTheChatsFiles() throws IOException {
        File report = write("report.txt", new byte[2048]);
        send(FileMessage.obtain(Uri.fromFile(report)));

        Activity files = records(R.id.ac_ll_files_messages);
        ListView list = files.findViewById(R.id.screens_list);
        Host.waitUntil("the files", () -> list.getAdapter().getCount() == 1);
        assertTrue(Host.texts(files).toString(), Host.texts(files).contains("report.txt"));
        assertTrue(Host.texts(files).toString(), Host.texts(files).contains(Formatter.formatFileSize(files, 2048)));
        GroupListActivityTest.clickRow(list, 0);

        Intent open = Host.nextStarted(files);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(open.getData().toString(), open.getData().toString().endsWith("/report.txt"));
    }
}
