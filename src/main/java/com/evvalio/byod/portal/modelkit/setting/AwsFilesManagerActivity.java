/*
 * Lists the files under the app's "tempDownload" cache folder and lets the user open or delete
 * them. onCreate connects a ListView to FileAdapter and calls load, which fills the adapter from
 * disk. A tap passes the file's absolute path to OpenFileUtil. A long press goes through
 * confirmDelete, which deletes the file and then calls load again. The adapter is the only list
 * state, and every change to what is shown goes through load, so the screen mirrors the folder as
 * it was last read.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.FileUtils;
import com.evvalio.byod.portal.modelkit.common.util.OpenFileUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.UtilDate;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The files the portal's web pages downloaded (each in its own folder under the "tempDownload"
 * cache), newest first: a tap opens one, a long press deletes it.
 */
public class AwsFilesManagerActivity extends BaseActivity {

    /**
     * Holds the File objects shown; the click handlers use the item position to index straight
     * into it.
     */
    private FileAdapter adapter;
    private TextView emptyText;
    private File root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_list);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_files);
        emptyText = (TextView) findViewById(R.id.screens_empty);
        emptyText.setText(R.string.portal_none);
        // Resolved once; load reads below it and compares against it to tell the root's own files
        // from the files in the folders beneath.
        root = FileUtils.getDiskCacheDir(this, "tempDownload");
        ListView listView = (ListView) findViewById(R.id.screens_list);
        adapter = new FileAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OpenFileUtil.openDownloadFile(AwsFilesManagerActivity.this, adapter.getItem(position).getAbsolutePath());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(adapter.getItem(position));
                // Returning true consumes the long press, so the ordinary click, which would open
                // the file, does not also fire.
                return true;
            }
        });
        load();
    }

    /**
     * Rebuilds the whole list from disk; clear comes first so that a reload after a delete does
     * not add duplicates.
     */
    private void load() {
        adapter.clear();
        List<File> files = FileUtils.getFileSort(root.getAbsolutePath());
        // Reverses, in place, the order that getFileSort returns before the files are added.
        Collections.reverse(files);
        for (File file : files) {
            // Files straight in the root are the cache's own bookkeeping.
            if (!root.equals(file.getParentFile())) {
                adapter.add(file);
            }
        }
        // With an empty folder, or only root-level files, the count is zero and the "none" text
        // shows instead of an empty list.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(final File file) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.portal_entrust_del)
                .setMessage(file.getName())
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is read again from disk right after, so it shows what is
                        // actually left whether or not the delete succeeded.
                        file.delete();
                        load();
                    }
                })
                .setNegativeButton(R.string.mis_permission_dialog_go_cancel, null)
                .show();
    }

    private static class FileAdapter extends ArrayAdapter<File> {

        FileAdapter(Context context) {
            // Resource 0 is never inflated, because getView below builds every row itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused with only their texts reset, so each bind must set every
            // field the row shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.screens_item_row, parent, false);
            }
            File file = getItem(position);
            ((TextView) convertView.findViewById(R.id.screens_row_title)).setText(file.getName());
            TextView detail = (TextView) convertView.findViewById(R.id.screens_row_detail);
            // Set visible on every bind so the detail line shows whatever the row layout's default
            // visibility is.
            detail.setVisibility(View.VISIBLE);
            detail.setText(UtilDate.getNewChatTime(file.lastModified()));
            ((TextView) convertView.findViewById(R.id.screens_row_value)).setText(Formatter.formatFileSize(getContext(), file.length()));
            return convertView;
        }
    }
}
