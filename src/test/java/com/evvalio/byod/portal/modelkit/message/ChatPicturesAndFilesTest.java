/*
 * Sends pictures and files into a private chat with bob, then opens the matching record screens
 * from the chat's details. It checks that the pictures grid and the files list show what was sent.
 * Each test writes its own files into the app's files folder and sends them through
 * ConversationActivityTest.sendToBob before opening the screens. records then walks home, chat,
 * details, and the chosen row in that order.
 */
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
import com.evvalio.byod.portal.start.PortalCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;

/** A private chat's details: the pictures and the files sent in it. */
@RunWith(RobolectricTestRunner.class)
public class ChatPicturesAndFilesTest extends PortalCase {

    /** An 8x8 PNG of one colour. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQm/8YK2IYWhIAceBoAYptY58AAAAASUVORK5CYII=");

    /**
     * Set before every test, so each test starts from a signed-in home screen.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        home = Host.homePastPrompt(server, "alice", "alice123");
    }

    private static File write(String name, byte[] bytes) throws IOException {
        // Files land in the app's own files folder; a file that already has the same name is
        // overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // try-with-resources closes the stream before the file is handed to a message, so all its
        // bytes are written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The chat with bob, its details from the toolbar, then the row that lists its records. */
    private Activity records(int row) {
        AwsClient.startAwsConversation(home, "bob", "Bob Li", AwsConversationType.RONG_CONVERSION_PRIVATE);
        Activity chat = Host.open(ConversationActivityTest.resolved(Host.nextStarted(home)));
        Host.click(chat, R.id.screens_action);
        Activity detail = Host.open(Host.nextStarted(chat));
        // The row id picks which records screen opens, pictures or files.
        Host.click(detail, row);
        return Host.open(Host.nextStarted(detail));
    }

    @Test
    public void showsTheChatsPictures() throws IOException {
        File picture = write("beach.png", PNG);
        File thumb = write("beach_thumb.png", PNG);
        // The image message gets the thumbnail Uri first and the full picture second; both files
        // hold the same PNG.
        ConversationActivityTest.sendToBob(ImageMessage.obtain(Uri.fromFile(thumb), Uri.fromFile(picture)));
        // A text message is sent as well, so a grid count of exactly 1 shows that only pictures
        // are listed.
        ConversationActivityTest.sendToBob(io.rong.message.TextMessage.obtain("nice"));

        Activity pictures = records(R.id.ac_ll_images_messages);
        GridView grid = pictures.findViewById(R.id.screens_grid);
        Host.waitUntil("the pictures", () -> grid.getAdapter().getCount() == 1);
        // getView builds a cell outside the grid; its image is loaded later, hence the wait for a
        // BitmapDrawable.
        ImageView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.screens_row_icon);
        Host.waitUntil("the thumbnail loaded", () -> cell.getDrawable() instanceof BitmapDrawable);
        // A width of 8 matches the PNG's size, showing the sent picture's own bytes were decoded.
        assertEquals(8, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void listsAndOpensTheChatsFiles() throws IOException {
        // 2048 zero bytes; only the name and the size matter to the list.
        File report = write("report.txt", new byte[2048]);
        ConversationActivityTest.sendToBob(FileMessage.obtain(Uri.fromFile(report)));

        Activity files = records(R.id.ac_ll_files_messages);
        ListView list = files.findViewById(R.id.screens_list);
        Host.waitUntil("the files", () -> list.getAdapter().getCount() == 1);
        assertTrue(Host.texts(files).toString(), Host.texts(files).contains("report.txt"));
        // The expected size text comes from the same Formatter call the screen's locale would use,
        // so the test does not depend on how sizes are written.
        assertTrue(Host.texts(files).toString(), Host.texts(files).contains(Formatter.formatFileSize(files, 2048)));
        GroupListActivityTest.clickRow(list, 0);

        Intent open = Host.nextStarted(files);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(open.getData().toString(), open.getData().toString().endsWith("/report.txt"));
    }
}
