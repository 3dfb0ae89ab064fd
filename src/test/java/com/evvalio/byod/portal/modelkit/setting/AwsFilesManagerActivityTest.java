/*
 * Writes two downloaded files into the cache layout the web pages use, each in a folder named by
 * FileUtils.hashKeyForDisk of its address, and gives them different modification times. The files
 * screen is then opened directly and checked on four things. It lists them newest first, opens a
 * tapped one with an ACTION_VIEW intent and deletes a long-pressed one after the dialog's positive
 * button. It shows the portal_openfile_del toast when the tapped file has left the disk since the
 * list was read.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.common.util.FileUtils;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The files the portal's web pages downloaded: listed newest first, opened, deleted; one gone meanwhile says so. */
@RunWith(RobolectricTestRunner.class)
public class AwsFilesManagerActivityTest extends PortalCase {

    @Test
    public void downloadedFilesAreListedNewestFirstOpenedAndDeleted() throws Exception {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        // where a web page keeps a download: its own folder (a key of the address) in the cache
        File root = FileUtils.getDiskCacheDir(home, "tempDownload");
        // The second file's time is 100000000 ms later, so it must come first: position 0 is
        // minutes.txt and position 1 is report.txt.
        File older = download(root, "report.txt", 1765000000000L);
        File newer = download(root, "minutes.txt", 1765100000000L);

        // as the settings tab's files row starts it
        Intent intent = new Intent(home, AwsFilesManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity files = Host.open(intent);
        ListView list = files.findViewById(R.id.screens_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("minutes.txt", title(list, 0));
        assertEquals("report.txt", title(list, 1));

        shadowOf(list).performItemClick(0);
        Intent view = Host.nextStarted(files);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the last path segment is compared, so the check holds whatever scheme or authority
        // the intent's Uri uses, as long as it ends in the file's name.
        assertEquals(Uri.fromFile(newer).getLastPathSegment(), view.getData().getLastPathSegment());

        // The long-press listener is called directly with position 1 and id 1, the older file. The
        // confirmation it raises is then the latest AlertDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, list.getAdapter().getCount());
        // With one row left, the empty view stays hidden.
        assertEquals(View.GONE, files.findViewById(R.id.screens_empty).getVisibility());

        // a file deleted since the list was read
        assertTrue(newer.delete());
        shadowOf(list).performItemClick(0);
        assertEquals(files.getString(R.string.portal_openfile_del), Host.toast());
    }

    private static File download(File root, String name, long time) throws Exception {
        // The folder is named by hashing the download address, so the screen has to find files
        // below any such folder. mkdirs returns false if the folder already exists, which fails
        // the setup.
        File folder = new File(root, FileUtils.hashKeyForDisk("http://127.0.0.1/r/df?file=" + name));
        assertTrue(folder.mkdirs());
        File file = new File(folder, name);
        Files.write(file.toPath(), ("the text of " + name).getBytes(StandardCharsets.UTF_8));
        assertTrue(file.setLastModified(time));
        return file;
    }

    private static String title(ListView list, int position) {
        // getView with a null convertView builds the row afresh, so the title can be read without
        // the ListView laying out its children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.screens_row_title)).getText().toString();
    }
}
