/*
 * Every public call synchronizes on the cache object. open reads the journal into entries and
 * size, dropping entries whose files are missing or of the wrong length, then trims. edit hands
 * out one Editor per key. The editor writes temp files, and commit or abort reaches complete,
 * which renames the temp files onto the value files, updates entries and size, and trims again.
 * get returns the value files of a committed entry. Changes reach the journal only through flush,
 * so only the entries of the last flush come back after reopening.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files on disk. Each entry has a key (a file-name safe string) and a
 * fixed number of values, each value one file "key.index" in the cache folder. Values are written
 * through an Editor and become readable only after commit; when the total size passes the limit,
 * the least recently used entries are deleted. The index of entries (with their sizes, in use
 * order) is kept in a file "journal" in the folder, written by flush, so the cache survives a
 * restart.
 */
public final class DiskLruCache {

    private static final String JOURNAL_FILE = "journal";
    private static final String JOURNAL_FILE_TMP = "journal.tmp";
    /**
     * Start of the journal's first line, followed by appVersion and valueCount, as in
     * "modelkit.DiskLruCache 1 2"; a different line on open discards the cache.
     */
    private static final String MAGIC = "modelkit.DiskLruCache";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * Sum in bytes of the lengths of all committed values; trimToSize keeps it at or below maxSize
     * where it can.
     */
    private long size;

    /**
     * Committed entries, least recently used first.
     */
    private final LinkedHashMap<String, long[]> entries = new LinkedHashMap<>(0, 0.75f, true);

    /**
     * Keys with an editor open.
     */
    private final Map<String, Editor> editors = new LinkedHashMap<>();

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in the given folder (created if missing). A journal of another app version
     * or value count is discarded together with the cache's files.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // Both limits must be positive; a zero valueCount would leave entries with no files.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("can't create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.readJournal();
        // Trimming after reading lets a maxSize smaller than last time shrink the cache at once.
        cache.trimToSize();
        return cache;
    }

    private void readJournal() throws IOException {
        File journal = new File(directory, JOURNAL_FILE);
        if (!journal.exists()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journal), "UTF-8"));
        try {
            String header = reader.readLine();
            // A header for another appVersion or valueCount means the lines cannot be read with
            // this layout, so the whole folder is emptied, journal included, and the cache starts
            // empty.
            if (!(MAGIC + " " + appVersion + " " + valueCount).equals(header)) {
                reader.close();
                deleteContents(directory);
                return;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is the key and one length per value, as in "avatar 120 4096" with
                // valueCount 2; lines with another number of parts are skipped and their files
                // left.
                String[] parts = line.split(" ");
                if (parts.length != valueCount + 1) {
                    continue;
                }
                long[] lengths = new long[valueCount];
                boolean complete = true;
                for (int i = 0; i < valueCount; i++) {
                    File value = valueFile(parts[0], i);
                    lengths[i] = Long.parseLong(parts[i + 1]);
                    // An entry is kept only if every value file exists with the recorded length;
                    // otherwise all of its files are deleted.
                    if (!value.exists() || value.length() != lengths[i]) {
                        complete = false;
                    }
                }
                if (complete) {
                    entries.put(parts[0], lengths);
                    for (long length : lengths) {
                        size += length;
                    }
                } else {
                    for (int i = 0; i < valueCount; i++) {
                        valueFile(parts[0], i).delete();
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A bad number fails the whole open rather than skipping the line.
            throw new IOException("bad journal: " + e.getMessage());
        } finally {
            reader.close();
        }
    }

    private File valueFile(String key, int index) {
        // Key "avatar" with index 1 gives "avatar.1"; tempFile adds ".tmp".
        return new File(directory, key + "." + index);
    }

    private File tempFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static void checkKey(String key) {
        // Spaces and line breaks would break the journal's line format, and a slash would make the
        // value file path reach into a sub folder.
        if (key == null || key.isEmpty() || key.contains(" ") || key.contains("\n") || key.contains("/")) {
            throw new IllegalArgumentException("bad key: \"" + key + "\"");
        }
    }

    /**
     * The committed entry of that key (marking it as just used), or null when there is none.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkKey(key);
        long[] lengths = entries.get(key);
        if (lengths == null) {
            return null;
        }
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = valueFile(key, i);
            if (!files[i].exists()) {
                // deleted from outside the cache
                remove(key);
                return null;
            }
        }
        // Only File paths are held; no file is opened here.
        return new Snapshot(files);
    }

    /**
     * An editor for the entry of that key, or null while another editor of it is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkKey(key);
        if (editors.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        // The key stays blocked until commit or abort removes it in complete; an editor that is
        // never finished blocks further edits and keeps the entry from being trimmed.
        editors.put(key, editor);
        return editor;
    }

    /**
     * Writes the index of entries to the journal.
     */
    public synchronized void flush() throws IOException {
        // Writing to a temp file first leaves the old journal whole if writing fails; the old
        // journal is replaced only after the new one is closed.
        File tmp = new File(directory, JOURNAL_FILE_TMP);
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8"));
        try {
            writer.write(MAGIC + " " + appVersion + " " + valueCount + "\n");
            // Entries go out oldest use first, and readJournal puts them back in file order, so
            // the use order survives a reopen.
            for (Map.Entry<String, long[]> entry : entries.entrySet()) {
                StringBuilder line = new StringBuilder(entry.getKey());
                for (long length : entry.getValue()) {
                    line.append(' ').append(length);
                }
                writer.write(line.append('\n').toString());
            }
        } finally {
            writer.close();
        }
        File journal = new File(directory, JOURNAL_FILE);
        if (journal.exists() && !journal.delete()) {
            throw new IOException("can't replace " + journal);
        }
        if (!tmp.renameTo(journal)) {
            throw new IOException("can't rename " + tmp);
        }
    }

    private void remove(String key) {
        long[] lengths = entries.remove(key);
        // Size is reduced only for a committed entry, but the value files are deleted either way.
        if (lengths != null) {
            for (long length : lengths) {
                size -= length;
            }
        }
        for (int i = 0; i < valueCount; i++) {
            valueFile(key, i).delete();
        }
    }

    private void trimToSize() {
        // Iterates over a copy because remove changes entries; keys with an open editor are
        // skipped, so size can stay above maxSize. With maxSize 10000, size 12000 and an oldest
        // entry of 3000 bytes, that entry is removed and trimming stops at 9000.
        Iterator<String> keys = new ArrayList<>(entries.keySet()).iterator();
        while (size > maxSize && keys.hasNext()) {
            String key = keys.next();
            if (!editors.containsKey(key)) {
                remove(key);
            }
        }
    }

    private synchronized void complete(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        // Removed first so the key can be edited again whatever the outcome.
        editors.remove(key);
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                // An unwritten value is accepted only when its file remains from an earlier
                // commit, so an update may rewrite just some values.
                if (!editor.written[i] && !valueFile(key, i).exists()) {
                    // a new entry needs every value
                    success = false;
                }
            }
        }
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                // On failure only the temp files go; the committed entry, if any, is untouched.
                tempFile(key, i).delete();
            }
            return;
        }
        long[] old = entries.get(key);
        long[] lengths = new long[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File value = valueFile(key, i);
            if (editor.written[i]) {
                File tmp = tempFile(key, i);
                if (value.exists() && !value.delete()) {
                    throw new IOException("can't replace " + value);
                }
                if (!tmp.renameTo(value)) {
                    throw new IOException("can't rename " + tmp);
                }
            }
            // Lengths come from the files on disk, whether rewritten or not.
            lengths[i] = value.length();
        }
        // With old lengths 100 and 200 and index 0 rewritten to 150, size drops by 300 and rises
        // by 350.
        if (old != null) {
            for (long length : old) {
                size -= length;
            }
        }
        entries.put(key, lengths);
        for (long length : lengths) {
            size += length;
        }
        // The committed key is now the most recently used, so it is trimmed last; if it alone is
        // above maxSize, it is removed too.
        trimToSize();
    }

    /**
     * Writes the values of one entry; nothing is visible to get until commit.
     */
    /** Aborts the edit, if there is one; a failure is printed, not thrown. */
    public static void abortQuietly(Editor editor) {
        if (editor != null) {
            try {
                // Does nothing for an editor already committed or aborted, since finish returns
                // once done is set.
                editor.abort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final class Editor {
        private final String key;
        /**
         * One flag per value index, set when newOutputStream is called; complete renames only the
         * flagged values.
         */
        private final boolean[] written;
        private boolean done;

        private Editor(String key) {
            this.key = key;
            this.written = new boolean[valueCount];
        }

        /**
         * A stream that writes the value at that index afresh.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            if (index < 0 || index >= valueCount) {
                throw new IllegalArgumentException("index " + index + " of " + valueCount);
            }
            synchronized (DiskLruCache.this) {
                if (done) {
                    throw new IllegalStateException("editor closed");
                }
                written[index] = true;
                // Opened without append, so a second call for the same index starts the temp file
                // over; commit reads each value's length from disk, so writing should be finished
                // before commit.
                return new FileOutputStream(tempFile(key, index));
            }
        }

        /**
         * Publishes the written values (a new entry needs all of them written).
         */
        public void commit() throws IOException {
            finish(true);
        }

        /**
         * Drops the written values; the entry keeps what it had.
         */
        public void abort() throws IOException {
            finish(false);
        }

        private void finish(boolean success) throws IOException {
            synchronized (DiskLruCache.this) {
                if (done) {
                    // A second commit or abort is ignored.
                    return;
                }
                done = true;
                complete(this, success);
            }
        }
    }

    /**
     * A committed entry: its value files as they were when it was read.
     */
    public final class Snapshot {
        private final List<File> files = new ArrayList<>();

        private Snapshot(File[] files) {
            for (File file : files) {
                this.files.add(file);
            }
        }
    }
}
